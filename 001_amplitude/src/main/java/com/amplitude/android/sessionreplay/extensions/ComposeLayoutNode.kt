package com.amplitude.android.sessionreplay.extensions

import androidx.compose.ui.layout.LayoutInfo

/**
 * Returns true if the layout node should be captured
 */
internal fun LayoutInfo.shouldCapture(): Boolean {
    // Nodes that are detached, unplaced or zero-sized are not drawn, so they are skipped.
    return isAttached && isPlaced && width > 0 && height > 0
}
