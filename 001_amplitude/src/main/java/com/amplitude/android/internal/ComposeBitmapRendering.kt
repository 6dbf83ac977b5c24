/*
 * Records a Compose composition's draw modifier nodes into scaled-down Pictures when it is
 * constructed, and later merges them into one image encoded as base64. The init block gives each
 * draw node its own Picture at 0.4 scale. Alpha from graphics layers that come earlier in the node
 * list carries forward to later draw nodes. getBase64 replays the Pictures, each shifted by its
 * position relative to the composition offset. It renders through a HardwareRenderer on API 29 and
 * above, and onto a cached software bitmap on older versions. The encoded string is cached, so
 * only the first successful call renders.
 */
package com.amplitude.android.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.HardwareRenderer
import android.graphics.Picture
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.RenderNode
import android.hardware.HardwareBuffer
import android.media.Image
import android.media.ImageReader
import android.os.Build

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Canvas as AndroidCanvas
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.node.DrawModifierNode

import com.amplitude.android.internal.caching.ViewCache
import com.amplitude.android.internal.mappers.AmplitudeCanvasDrawScope
import com.amplitude.android.internal.mappers.CompositionData
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.extensions.base64

internal class ComposeBitmapRendering(
    compositionData: CompositionData,
    maskLevel: MaskLevel = MaskLevel.LIGHT,
    logger: SessionReplayLogger,
) : BitmapRendering {
    private val name: String
    override val width: Int
    override val height: Int
    private val offset: Offset
    /**
     * One factor sets the output size, the Picture size and the offsets, e.g. a 1000x500
     * composition renders at 400x200.
     */
    private val bitmapScaleFactor = 0.4f
    private val scaledWidth: Int
    private val scaledHeight: Int
    private val pictureList = mutableListOf<PictureData>()

    /**
     * Stays null until a render succeeds; after that, getBase64 returns it without redrawing.
     */
    private var base64: String? = null

    init {
        name = compositionData.nodeName
        width = compositionData.width
        height = compositionData.height
        offset = compositionData.offset

        scaledWidth = (width * bitmapScaleFactor).toInt()
        scaledHeight = (height * bitmapScaleFactor).toInt()

        // Small sizes truncate to zero, e.g. width 2 gives 0.8 and then 0, so no Pictures are
        // recorded and getBase64 returns null.
        if (scaledWidth > 0 && scaledHeight > 0) {
            // Starts from contentAlpha and is multiplied by each graphics layer's alpha, so order
            // matters: layers with alpha 0.5 and 0.5 give 0.25 to the draw nodes after them.
            var currentAlpha =
                compositionData.contentAlpha
            compositionData.nodes.forEach { node ->
                val drawNode = node.drawModifierNode
                if (drawNode != null) {
                    val bounds =
                        node.modifierData.info.coordinates.boundsInParent()
                    // The Picture is sized to the scaled bounds, while drawing happens in layout
                    // coordinates that the canvas scale shrinks to fit.
                    val boundsWidth = (bounds.width * bitmapScaleFactor).toInt()
                    val boundsHeight = (bounds.height * bitmapScaleFactor).toInt()
                    val picture = Picture()
                    val canvas =
                        picture.beginRecording(boundsWidth, boundsHeight).let {
                            // Only CONSERVATIVE wraps the recording canvas in MaskableCanvas;
                            // other levels record onto it directly.
                            if (maskLevel == MaskLevel.CONSERVATIVE) {
                                MaskableCanvas(it)
                            } else {
                                it
                            }
                        }

                    // Content is scaled down to fit the scaled Picture
                    val composeCanvas = AndroidCanvas(canvas)
                    // The draw scope gets the unscaled bounds size, so the node lays out its
                    // drawing at full size.
                    val drawScope =
                        AmplitudeCanvasDrawScope(
                            AmplitudeCanvasDrawScope.DrawParams(
                                compositionData.density,
                                compositionData.layoutDirection,
                                composeCanvas,
                                bounds.size,
                            ),
                        )
                    drawScope.modulateLayerAlpha(currentAlpha)
                    // The scale is set before drawing so that every command from the node lands
                    // inside the smaller Picture.
                    composeCanvas.scale(bitmapScaleFactor, bitmapScaleFactor)
                    // A node that throws is logged, but its Picture is still ended and added,
                    // keeping whatever was drawn before the error.
                    tryDrawNode(drawScope, drawNode, logger)
                    picture.endRecording()
                    // The top-left is kept unscaled; getBase64 subtracts the composition offset
                    // and scales it afterwards.
                    pictureList.add(PictureData(picture, bounds.topLeft))
                } else {
                    // Graphics layer alpha applies to all following draw nodes
                    node.modifierData.graphicsLayerScope?.let {
                        currentAlpha *= it.alpha
                    }
                }
            }
        }
    }

    /**
     * Compares only the unscaled width and height, so a move or a change of content alone returns
     * false.
     */
    fun sizeChanged(compositionData: CompositionData): Boolean {
        return width != compositionData.width || height != compositionData.height
    }

    /**
     * Calls the node's draw extension with drawScope as its receiver; only Exception is caught,
     * and just its message is logged.
     */
    private fun tryDrawNode(
        drawScope: ContentDrawScope,
        node: DrawModifierNode,
        logger: SessionReplayLogger,
    ) {
        try {
            with(node) { drawScope.draw() }
        } catch (e: Exception) {
            logger.error { "Compose draw error: ${e.message}" }
        }
    }

    override fun getBase64(
        viewCache: ViewCache,
        logger: SessionReplayLogger,
    ): String? {
        var bitmap: Bitmap? = null

        try {
            // Once the string is cached, or when nothing was recorded, the method skips rendering
            // and returns the cached value or null.
            if (base64 == null && pictureList.isNotEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // For Android Q+, render through a HardwareRenderer into an ImageReader
                    val renderNode =
                        RenderNode(name).also {
                            // Content outside the scaled size is clipped by the node's bounds.
                            it.setPosition(0, 0, scaledWidth, scaledHeight)
                        }
                    val canvas = renderNode.beginRecording()
                    pictureList.forEach { picData ->
                        canvas.save()
                        // For example, a Picture at (100,50) in a composition offset (20,10) moves
                        // by (80,40)*0.4, which is (32,16).
                        val offset = (picData.offset - this.offset) * bitmapScaleFactor
                        // update offset based on Node offset
                        canvas.translate(offset.x, offset.y)
                        canvas.drawPicture(picData.picture)
                        canvas.restore()
                    }
                    renderNode.endRecording()

                    var imageReader: ImageReader? = null
                    var hardwareRenderer: HardwareRenderer? = null
                    var image: Image? = null
                    var hardwareBuffer: HardwareBuffer? = null
                    try {
                        // One image slot is enough for a single frame, and the GPU usage flags let
                        // the buffer back a hardware Bitmap.
                        imageReader =
                            ImageReader.newInstance(
                                scaledWidth,
                                scaledHeight,
                                PixelFormat.RGBA_8888,
                                1,
                                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE or
                                    HardwareBuffer.USAGE_GPU_COLOR_OUTPUT,
                            )
                        hardwareRenderer = HardwareRenderer()
                        hardwareRenderer.setSurface(imageReader.surface)
                        hardwareRenderer.setContentRoot(renderNode)
                        // Waiting for present makes sure the frame has reached the reader before
                        // acquireNextImage is called.
                        hardwareRenderer.createRenderRequest()
                            .setWaitForPresent(true)
                            .syncAndDraw()

                        // Each missing stage throws, and the outer catch logs it and returns the
                        // cached value, which is still null here.
                        image = imageReader.acquireNextImage() ?: throw RuntimeException("No Image")
                        hardwareBuffer =
                            image.hardwareBuffer
                                ?: throw RuntimeException("No HardwareBuffer")
                        val bitmapHardware: Bitmap =
                            Bitmap.wrapHardwareBuffer(hardwareBuffer, null)
                                ?: throw RuntimeException("Create Bitmap Failed")
                        base64 = bitmapHardware.base64()
                    } finally {
                        // Runs on success and failure alike, releasing the buffer, image, renderer
                        // and reader, then dropping the recorded display list.
                        hardwareBuffer?.close()
                        image?.close()
                        hardwareRenderer?.destroy()
                        imageReader?.close()
                        renderNode.discardDisplayList()
                    }
                } else {
                    // For older versions, fallback to software rendering
                    bitmap = viewCache.getBitmap(scaledWidth, scaledHeight)
                    val canvas = Canvas(bitmap)
                    pictureList.forEach { picData ->
                        canvas.save()
                        val offset = (picData.offset - this.offset) * bitmapScaleFactor
                        canvas.translate(offset.x, offset.y)
                        canvas.drawPicture(picData.picture)
                        canvas.restore()
                    }
                    // Encoding happens before the clear, which empties the pixels before the
                    // bitmap goes back to the cache.
                    base64 = bitmap.base64()

                    // Clear canvas for reuse
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                }
            }
        } catch (t: Throwable) {
            // Throwable is caught, so errors from the renderer or the system surface here too.
            logger.error(t) { "Error getting base64 for bitmap rendering" }
            return base64
        }

        // Only the software path sets bitmap, so the hardware path releases nothing here.
        bitmap?.let { viewCache.releaseBitmap(it) }

        return base64
    }
}
