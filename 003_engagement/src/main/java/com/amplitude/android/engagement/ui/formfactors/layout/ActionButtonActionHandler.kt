/*
 * Handles a nudge button tap. A click action whose value triggerAnchorAction accepts moves the
 * nudge forward one step. Every other action is run by the engagement instance with the nudge's
 * variant id and the button's metadata.
 */
package com.amplitude.android.engagement.ui.formfactors.layout

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.Action
import com.amplitude.android.engagement.types.ButtonBlock
import com.amplitude.android.engagement.types.ClickAction

internal class ActionButtonActionHandler(private val action: Action, private val block: ButtonBlock, private val engagement: AmplitudeEngagementImpl, private val components: NudgeLayoutComponents) : (Action) -> Unit {
    override fun invoke(buttonAction: Action) {
        // Click actions that target an anchor advance the nudge instead of being executed.
        val handledAnchor =
            action is ClickAction &&
            NudgeLayoutComponents.triggerAnchorAction(action.value)
        if (handledAnchor) {
            NudgeLayoutComponents.stepForwardAction(engagement, components, block.meta)
        } else {
            // Non-click actions always land here, because the && check short-circuits before
            // triggerAnchorAction is called.
            engagement.execNudgeAction(
                components.nudge.variantId,
                action,
                block.meta,
            )
        }
    }
}
