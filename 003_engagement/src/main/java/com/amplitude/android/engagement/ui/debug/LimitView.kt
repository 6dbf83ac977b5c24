package com.amplitude.android.engagement.ui.debug

import com.amplitude.android.engagement.types.DebugStatus
import com.amplitude.android.engagement.types.SimulationContext

internal object LimitView {
    fun getStatus(simulationContext: SimulationContext?, isNudgeRendering: Boolean): DebugStatus =
        if (simulationContext == null) {
            DebugStatus.ERROR
        } else {
            // A rendering nudge counts as success even when the cooldown or snooze check fails.
            if ((simulationContext.passesCooldown && simulationContext.passesSnoozedConditions) || isNudgeRendering) {
                DebugStatus.SUCCESS
            } else {
                DebugStatus.WARNING
            }
        }
}
