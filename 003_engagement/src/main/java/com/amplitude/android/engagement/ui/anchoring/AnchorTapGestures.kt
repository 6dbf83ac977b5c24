/*
 * Detects taps on an anchored element and reports its tag to the element tap callback. Each
 * gesture waits for one press and its release, then starts over for the next gesture.
 */
package com.amplitude.android.engagement.ui.anchoring

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import com.amplitude.android.engagement.AmplitudeEngagementImpl

suspend fun PointerInputScope.awaitTapGestures(tag: String) {
    awaitEachGesture {
        awaitTapGesture(tag)
    }
}

private suspend fun AwaitPointerEventScope.awaitTapGesture(tag: String) {
    // Observe in the Initial pass and ignore consumption, so the tap is
    // reported even when a child handles the event.
    awaitFirstDown(pass = PointerEventPass.Initial)

    // Keeps reading pointer events until any pointer lifts, so moves alone never end the wait.
    while (true) {
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)

        if (event.changes.any { it.changedToUpIgnoreConsumed() }) {
            // If no callback is set, the tap is dropped but the gesture still ends.
            AmplitudeEngagementImpl.elementTapDetector.elementTapCallback?.invoke(tag)
            return
        }
    }
}
