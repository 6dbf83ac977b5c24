package com.amplitude.android.engagement.ui.debug

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.Nudge

/**
 * Routes the trigger view's nudge callback into [triggerAnalyticsEvent] and
 * wires the optional dismiss follow-up.
 *
 * Holds [engagement] + [onDismiss] as constructor deps instead of capturing them via lambda.
 */
internal class TriggerNudgeHandler(
    private val engagement: AmplitudeEngagementImpl,
    private val onDismiss: (() -> Unit)?,
) : (Nudge?) -> Unit {
    /**
     * onDismiss is wrapped even when null, so triggerAnalyticsEvent always gets a non-null dismiss
     * action. A new wrapper is built on each call.
     */
    override fun invoke(nudge: Nudge?) =
        triggerAnalyticsEvent(
            engagement = engagement,
            nudge = nudge,
            onDismiss = TriggerDismissAction(onDismiss),
        )
}
