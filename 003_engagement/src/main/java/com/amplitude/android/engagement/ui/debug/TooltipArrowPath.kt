package com.amplitude.android.engagement.ui.debug

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.LayoutDirection

/**
 * Draws a downward-pointing triangle: its tip at the horizontal center of the
 * bottom edge and its base along the top edge.
 */
internal object TooltipArrowPath : (Path, Size, LayoutDirection) -> Unit {

    /**
     * Writes the triangular path within the measured draw bounds.
     */
    override fun invoke(path: Path, size: Size, direction: LayoutDirection) {
        // Compose y grows downward, so a tip at full height points down; e.g. 20x10 bounds give
        // tip (10,10) and base (0,0)-(20,0).
        path.moveTo(size.width / 2, size.height)
        path.lineTo(0f, 0f)
        path.lineTo(size.width, 0f)
        path.close()
    }
}
