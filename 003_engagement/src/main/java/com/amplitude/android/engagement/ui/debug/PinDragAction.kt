/*
 * Moves the overlay view by each drag delta and records its new position with the overlay manager.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.platform.ComposeView

internal class PinDragAction(
    private val view: ComposeView,
    private val owner: DebugOverlayManager,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(
        change: PointerInputChange,
        dragAmount: Offset,
    ) {
        // Consuming the change marks this drag step as handled for other pointer handlers.
        change.consume()
        view.x += dragAmount.x
        view.y += dragAmount.y
        owner.rememberOverlayPosition(view)
    }
}
