package com.amplitude.android.engagement.ui.debug

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.Nudge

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
