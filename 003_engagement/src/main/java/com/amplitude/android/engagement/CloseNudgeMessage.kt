/*
 * Builds log text for an internal closeNudge request, embedding the nudge's string form.
 */
package com.amplitude.android.engagement

import com.amplitude.android.engagement.types.Nudge

internal class CloseNudgeMessage(private val nudge: Nudge) : () -> String {
    override fun invoke(): String {
        return "AmplitudeEngagement.sdk[internal]#closeNudge(nudge=$nudge)"
    }
}
