package com.amplitude.android.engagement.ui.debug

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.SimulationContext

/**
 * Shows the limit, trigger and throttle sections for a simulated nudge,
 * separated by dividers. The limit view's close event is forwarded to
 * [onClose]; the trigger view's callbacks are routed back through [engagement]
 * and signal [onDismiss] afterwards.
 *
 * The close action is wrapped in `remember(onClose) { ... }` so it is only
 * recreated when [onClose] changes.
 *
 * Holds [simulatedNudge] / [simulationContext] / [isNudgeRendering] / [onClose] / [engagement] /
 * [onDismiss] as constructor deps.
 */
internal class SimulatedNudgeContent(
    private val simulatedNudge: Nudge,
    private val simulationContext: SimulationContext,
    private val isNudgeRendering: Boolean,
    private val onClose: (Boolean) -> Unit,
    private val engagement: AmplitudeEngagementImpl,
    private val onDismiss: (() -> Unit)?,
) {
    @Composable
    operator fun invoke() {
        // Keyed on onClose, so LimitView keeps the same action across recompositions until a
        // different onClose arrives.
        val onCloseAction = remember(onClose) { DebugLimitCloseAction(onClose) }
        LimitView(
            simulatedNudge = simulatedNudge,
            simulationContext = simulationContext,
            isNudgeRendering = isNudgeRendering,
            onClose = onCloseAction,
        )
        // Dividers sit only between the three sections, never before the first or after the last.
        HorizontalDivider()
        // These handlers are not remembered, so each recomposition passes new instances to
        // TriggerView. Both share the same engagement and onDismiss.
        TriggerView(
            simulatedNudge = simulatedNudge,
            simulationContext = simulationContext,
            onTriggerNudge = TriggerNudgeHandler(engagement, onDismiss),
            onTriggerNone = TriggerNoneHandler(engagement, onDismiss),
        )
        HorizontalDivider()
        ThrottleView(
            simulatedNudge = simulatedNudge,
            simulationContext = simulationContext,
            engagement = engagement,
            isNudgeRendering = isNudgeRendering,
        )
    }
}
