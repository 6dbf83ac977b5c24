package com.amplitude.android.engagement.ui.debug

import com.amplitude.android.engagement.types.DebugStatus
import com.amplitude.android.engagement.types.SimulationContext

internal object ThrottleView {
    fun getStatus(simulationContext: SimulationContext?, isNudgeRendering: Boolean, bypassCustomThrottles: Boolean): DebugStatus =
        if (simulationContext == null) {
            DebugStatus.ERROR
        } else if (bypassCustomThrottles || simulationContext.passesCustomThrottles || isNudgeRendering) {
            DebugStatus.SUCCESS
        } else {
            DebugStatus.WARNING
        }

    fun getMessage(status: DebugStatus): String? =
        when (status) {
            // Only WARNING carries a message; ERROR has none here.
            DebugStatus.SUCCESS, DebugStatus.INFO, DebugStatus.ERROR -> null
            DebugStatus.WARNING -> "Throttle limit reached"
        }
}
