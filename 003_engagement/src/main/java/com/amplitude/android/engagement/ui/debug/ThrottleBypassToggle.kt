package com.amplitude.android.engagement.ui.debug

import com.amplitude.android.engagement.AmplitudeEngagementImpl

/**
 * Switch callback that toggles whether custom throttles are bypassed.
 *
 * @property engagement Engagement instance whose bypass flag is toggled.
 */
internal class ThrottleBypassToggle(
    private val engagement: AmplitudeEngagementImpl
) : ((Boolean) -> Unit) {

    /**
     * Toggles the custom throttle bypass flag.
     */
    override fun invoke(checked: Boolean) {
        // The switch's checked value is not passed on; each invocation calls the engagement's
        // toggle regardless.
        engagement.toggleBypassCustomThrottles()
    }
}
