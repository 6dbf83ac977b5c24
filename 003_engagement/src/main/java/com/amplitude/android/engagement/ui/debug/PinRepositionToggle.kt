/*
 * Applies the periodic pin-repositioning switch. It updates the UI state, saves the choice under
 * debug_pinReposition when local storage exists, then starts or stops the reposition timer.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.MutableState

internal class PinRepositionToggle(
    private val owner: DebugOverlayManager,
    private val manager: DebugOverlayManager,
    private val repositionPinsPeriodically: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(isOn: Boolean) {
        repositionPinsPeriodically.value = isOn
        owner.engagement.localStorage?.setBoolean("debug_pinReposition", isOn)
        if (isOn) {
            manager.startPinRepositionTimer()
        } else {
            manager.stopPinRepositionTimer()
        }
    }
}
