package com.amplitude.android.engagement.ui.debug

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.Trigger
import com.amplitude.android.engagement.types.TriggerEventPayload
import com.amplitude.android.engagement.types.TriggerSource
import com.amplitude.android.engagement.types.TriggerSourceType
import com.amplitude.android.engagement.types.TriggerType

/**
 * Routes the trigger view's "none" callback into [triggerNone].
 *
 * Pairs with [TriggerNudgeHandler]; both are wired into the trigger view's
 * `onTriggerNudge` / `onTriggerNone` callbacks and forward the dismiss-only
 * follow-up the same way.
 *
 * Holds [engagement] + [onDismiss] as constructor deps instead of capturing them via lambda.
 */
internal class TriggerNoneHandler(
    private val engagement: AmplitudeEngagementImpl,
    private val onDismiss: (() -> Unit)?,
) : (Nudge?) -> Unit {
    /**
     * Same shape as TriggerNudgeHandler: onDismiss is wrapped even when null, so triggerNone never
     * gets a null dismiss action. The nudge is passed through unchanged, including null.
     */
    override fun invoke(nudge: Nudge?) =
        triggerNone(
            engagement = engagement,
            nudge = nudge,
            onDismiss = NoneDismissAction(onDismiss),
        )
}

/** Shows a nudge that has no proactive trigger, through a directed trigger from the debug menu. */
internal fun triggerNone(engagement: AmplitudeEngagementImpl, nudge: Nudge?, onDismiss: () -> Unit) {
    nudge ?: return
    engagement.sendDirectedTrigger(
        nudge,
        TriggerEventPayload(nudgeId = nudge.variantId, trigger = Trigger(TriggerType.DIRECT), source = TriggerSource(TriggerSourceType.DEBUG)),
    )
    onDismiss()
}
