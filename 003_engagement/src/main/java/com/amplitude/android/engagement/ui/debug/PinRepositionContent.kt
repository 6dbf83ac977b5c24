package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Adapts [PinDebuggingView] to the simulation layer's lambda-based API: the
 * [repositionPinsPeriodically] flag is shown as the toggle state and changes are
 * forwarded back up via [onPinRepositionToggleChanged].
 *
 * Holds [repositionPinsPeriodically] / [onPinRepositionToggleChanged] as constructor deps.
 */
internal class PinRepositionContent(
    private val repositionPinsPeriodically: Boolean,
    private val onPinRepositionToggleChanged: ((Boolean) -> Unit)?,
) {
    @Composable
    operator fun invoke() {
        // Keyed on the listener, so PinDebuggingView keeps the same action until
        // onPinRepositionToggleChanged changes, including to or from null.
        val toggleAction = remember(onPinRepositionToggleChanged) {
            PinRepositionToggleAction(onPinRepositionToggleChanged)
        }
        PinDebuggingView(
            repositionPinsPeriodically = repositionPinsPeriodically,
            onPinRepositionToggleChanged = toggleAction,
        )
    }
}
