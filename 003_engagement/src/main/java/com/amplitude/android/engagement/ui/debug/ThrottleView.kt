/*
 * Shows the project-wide throttle section of the debug panel for a simulated nudge. The status
 * comes from the context's bypass flag, its custom throttle check and whether the nudge is
 * rendering. The limit row picks the survey or guide limit by nudge type, and a switch shows the
 * bypass flag and passes changes to the handler from ThrottleBypassToggle.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.DebugStatus
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeType
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.ui.theme.DebugTheme

internal object ThrottleView {
    /**
     * A null context is an error; otherwise the bypass flag, passing custom throttles or an
     * already rendering nudge each suffice for success, and only when all three are false is the
     * status a warning.
     */
    fun getStatus(simulationContext: SimulationContext?, isNudgeRendering: Boolean, bypassCustomThrottles: Boolean): DebugStatus =
        if (simulationContext == null) {
            DebugStatus.ERROR
        } else if (bypassCustomThrottles || simulationContext.passesCustomThrottles || isNudgeRendering) {
            DebugStatus.SUCCESS
        } else {
            DebugStatus.WARNING
        }

    /**
     * Only a warning carries a message; the header gets null for every other status.
     */
    fun getMessage(status: DebugStatus): String? =
        when (status) {
            DebugStatus.SUCCESS, DebugStatus.INFO, DebugStatus.ERROR -> null
            DebugStatus.WARNING -> "Throttle limit reached"
        }
}

@Composable
internal fun ThrottleView(simulatedNudge: Nudge, simulationContext: SimulationContext, engagement: AmplitudeEngagementImpl, isNudgeRendering: Boolean) {
    val status = ThrottleView.getStatus(simulationContext, isNudgeRendering, simulationContext.bypassCustomThrottles)
    DebugStatusHeader(
        title = "Throttle",
        status = status,
        info = "Project-wide limits on how many guides or surveys a user sees in a period.",
        message = ThrottleView.getMessage(status),
    )
    val limit = if (simulatedNudge.type == NudgeType.SURVEY) simulationContext.surveyThrottleLimit else simulationContext.guideThrottleLimit
    // A disabled limit, or one without a max, reads "None"; otherwise max 5 with period day gives
    // "5 per day", and a null period gives "5 per session".
    val limitText = if (limit?.enabled == false || limit?.max == null) "None" else "${limit.max} per ${limit.period ?: "session"}"
    DebugInfoRow(if (simulatedNudge.type == NudgeType.SURVEY) "Survey limit" else "Guide limit", limitText, color = DebugTheme.monochromeBase)
    Row(Modifier.padding(horizontal = DebugTheme.mediumGaps), verticalAlignment = Alignment.CenterVertically) {
        Text("Bypass custom throttles", Modifier.weight(1f), color = DebugTheme.monochromePlus05, fontSize = DebugTheme.fontSizeMedium)
        Switch(checked = simulationContext.bypassCustomThrottles, onCheckedChange = ThrottleBypassToggle(engagement))
    }
}
