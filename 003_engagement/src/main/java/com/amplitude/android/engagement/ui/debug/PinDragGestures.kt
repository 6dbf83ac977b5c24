/*
 * Pointer-input block that listens for drag gestures on the overlay view and hands each drag step
 * to a PinDragAction, which moves the view.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.ComposeView

internal class PinDragGestures(
    private val view: ComposeView,
    private val owner: DebugOverlayManager,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectDragGestures(
            onDrag = PinDragAction(view, owner),
        )
    }
}
