/*
 * Builds log text for the internal closeNudgeWithoutReactivation request, including the nudge's
 * string form; the text is produced only when invoked.
 */
package com.amplitude.android.engagement

import com.amplitude.android.engagement.types.Nudge

internal class CloseNudgeWithoutReactivationMessage(private val nudge: Nudge) : () -> String {
    override fun invoke(): String {
        return "AmplitudeEngagement.sdk[internal]#closeNudgeWithoutReactivation(nudge=$nudge)"
    }
}
