package com.amplitude.android.internal.mappers

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * Draw scope for one draw modifier node, drawing into the given canvas at the given size.
 * drawContent draws nothing: the node's children are captured as nodes of their own.
 */
internal class AmplitudeCanvasDrawScope(
    private val drawParams: DrawParams,
    private val canvasDrawScope: CanvasDrawScope = CanvasDrawScope(),
) : ContentDrawScope, DrawScope by canvasDrawScope {
    init {
        canvasDrawScope.drawContext.let {
            it.density = drawParams.density
            it.layoutDirection = drawParams.layoutDirection
            it.canvas = drawParams.canvas
            it.size = drawParams.size
        }
    }

    override fun drawContent() {}

    /**
     * Everything drawn after this call goes through a layer of the given alpha; the layer closes
     * with the recording.
     */
    fun modulateLayerAlpha(alpha: Float) {
        if (alpha < 1f) {
            drawParams.canvas.saveLayer(Rect(Offset.Zero, drawParams.size), Paint().also { it.alpha = alpha })
        }
    }

    data class DrawParams(
        val density: Density,
        val layoutDirection: LayoutDirection,
        val canvas: Canvas,
        val size: Size,
    )
}
