/*
 * Renders the details tab of the debug panel as four stacked sections: a guide or survey picker
 * row, read-only simulation details, debug controls and advanced settings. It takes the simulated
 * nudge from the optional simulation context and checks whether that nudge is currently rendering.
 * Both values are passed, with the caller's callbacks, into the debug section content, and every
 * user action goes back out through those lambdas.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.ui.theme.DebugTheme

@Composable
fun DebugDetailsTabContent(
            engagement: AmplitudeEngagementImpl,
            simulationContext: SimulationContext?,
            currentNudgeTitle: String,
            repositionPinsPeriodically: Boolean,
            onOpenGuideSurveyPicker: () -> Unit,
            onClose: (Boolean) -> Unit,
            onDismiss: (() -> Unit)? = null,
            onPinRepositionToggleChanged: ((Boolean) -> Unit)? = null
) {
    // Null when there is no simulation context or no nudge is simulated, which makes the rendering
    // check below false.
    val simulatedNudge = simulationContext?.simulatedNudge
    // The simulated nudge is rendering if a view manager is active for its variant
    val isNudgeRendering = engagement.activeNudgeViewManagers.containsKey(simulatedNudge?.variantId)

    DebugSection(title = "GUIDE / SURVEY") {
        InfoCard { SelectableRow(label = currentNudgeTitle, modifier = Modifier.clickable { onOpenGuideSurveyPicker() }, isFirst = true) }
    }

    Spacer(modifier = Modifier.height(24.dp))

    DebugSection(title = "DETAILS") {
        InfoCard {
            // The zero-based step index is shown one-based: index 1 of a three-step nudge reads "2
            // of 3". A null index counts as 0, and with no nudge the row shows "-".
            val stepText = simulatedNudge?.let { nudge ->
                "${(simulationContext?.currentStepIndex ?: 0) + 1} of ${nudge.steps.size}"
            } ?: "-"
            DebugInfoRow("Step", stepText, isFirst = true, color = DebugTheme.monochromeBase)
            DebugHorizontalDivider()
            DebugInfoRow("User", simulationContext?.endUser?.userId ?: "No user", color = DebugTheme.monochromeBase)
            DebugHorizontalDivider()
            DebugInfoRow("Screen", simulationContext?.screen ?: "No screen detected", color = DebugTheme.monochromeBase)
        }
    }

    Spacer(modifier = Modifier.height(DebugTheme.mediumGaps))

    DebugSection(title = "DEBUG") {

        InfoCard {
            DebugSectionContent(
                        simulatedNudge,
                        simulationContext,
                        isNudgeRendering,
                        onClose,
                        engagement,
                        onDismiss
            )
        }
    }

    Spacer(modifier = Modifier.height(DebugTheme.mediumGaps))

    DebugSection(title = "ADVANCED") {

        // The toggle state and its optional callback are passed through unchanged.
        InfoCard { AdvancedSectionContent(repositionPinsPeriodically, onPinRepositionToggleChanged) }
    }
}
