/*
 * Builds log text for an internal forceTriggerSingleNudge request from a nudge and an optional
 * trigger event payload; a missing payload prints as null.
 */
package com.amplitude.android.engagement

import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.TriggerEventPayload

internal class ForceTriggerSingleNudgeMessage(
    private val nudge: Nudge,
    private val triggerEventPayload: TriggerEventPayload?
) : () -> String {
    override fun invoke(): String {
        return "AmplitudeEngagement.sdk[internal]#forceTriggerSingleNudge(nudge=$nudge, triggerEventPayload=$triggerEventPayload)"
    }
}
