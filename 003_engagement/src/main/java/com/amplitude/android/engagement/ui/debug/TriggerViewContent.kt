/*
 * Draws the debug action buttons for one nudge. When the status is INFO, a nudge with an Event
 * trigger config gets a button that passes it to onTriggerAnalyticsEvent. A Simple trigger config
 * of type NONE gets a button that passes it to onTriggerNone.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.DebugStatus
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.SimpleNudgeTriggerType
import com.amplitude.android.engagement.types.TriggerConfig

/**
 * Keeps no state of its own. Each callback gets the same nudge given to the constructor, and a
 * null nudge fails both checks, so no button is drawn.
 */
internal class TriggerViewContent(
    private val status: DebugStatus,
    private val nudge: Nudge?,
    private val onTriggerAnalyticsEvent: (Nudge) -> Unit,
    private val onTriggerNone: (Nudge) -> Unit,
) {
    /**
     * Both conditions also require DebugStatus.INFO, so any other status draws nothing at all.
     */
    @Composable
    operator fun invoke() {
        // Trigger as analytics event button (only for Event triggers)
        if (status == DebugStatus.INFO && nudge?.triggerConfig is TriggerConfig.Event) {
            ActionButton(
                action = { onTriggerAnalyticsEvent(nudge) },
                icon = Icons.Default.FlashOn,
                title = "Manually trigger event",
            )
        }

        // Manual trigger button for SimpleNudgeTriggerType.NONE
        if (status == DebugStatus.INFO && nudge?.triggerConfig is TriggerConfig.Simple && nudge.triggerConfig.type == SimpleNudgeTriggerType.NONE) {
            ActionButton(
                action = { onTriggerNone(nudge) },
                icon = Icons.Default.FlashOn,
                title = "Manually trigger",
            )
        }
    }
}
