package com.amplitude.android.engagement.ui.debug

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.Trigger
import com.amplitude.android.engagement.types.TriggerConfig
import com.amplitude.android.engagement.types.TriggerData
import com.amplitude.android.engagement.types.TriggerEventPayload
import com.amplitude.android.engagement.types.TriggerSource
import com.amplitude.android.engagement.types.TriggerSourceType
import com.amplitude.android.engagement.types.TriggerType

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

/** Fires the nudge's analytics-event trigger from the debug menu as if the event had been tracked. */
internal fun triggerAnalyticsEvent(engagement: AmplitudeEngagementImpl, nudge: Nudge?, onDismiss: () -> Unit) {
    val config = nudge?.triggerConfig as? TriggerConfig.Event ?: return
    engagement.forceTriggerSingleNudge(
        nudge,
        TriggerEventPayload(
            nudgeId = nudge.variantId,
            trigger = Trigger(TriggerType.ANALYTICS_EVENT, TriggerData(event = config.data.event)),
            source = TriggerSource(TriggerSourceType.DEBUG),
        ),
    )
    onDismiss()
}
