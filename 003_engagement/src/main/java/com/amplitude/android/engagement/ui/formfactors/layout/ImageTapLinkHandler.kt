/*
 * Handles a tap on a linked image by reporting the tap, then running the link action.
 */
package com.amplitude.android.engagement.ui.formfactors.layout

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.LinkAction

internal class ImageTapLinkHandler(private val engagement: AmplitudeEngagementImpl, private val components: NudgeLayoutComponents, private val linkAction: LinkAction) : () -> Unit {
    override fun invoke() {
        // The tap is reported before the link runs, with the nudge variant, the current step index
        // and the link value.
        engagement.handleLinkTap(components.nudge.variantId, components.stepIndex, linkAction.value)

        engagement.executeLinkAction(linkAction)
    }
}
