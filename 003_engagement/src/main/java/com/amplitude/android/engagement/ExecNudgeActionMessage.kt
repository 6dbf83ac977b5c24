/*
 * Builds log text for an internal execNudgeAction request from a variant ID, the action and its
 * button metadata, each in its string form, built only when invoked.
 */
package com.amplitude.android.engagement

import com.amplitude.android.engagement.types.Action
import com.amplitude.android.engagement.types.ButtonMeta

internal class ExecNudgeActionMessage(
    private val variantId: Int,
    private val action: Action,
    private val meta: ButtonMeta
) : () -> String {
    override fun invoke(): String {
        return "AmplitudeEngagement.sdk[internal]#execNudgeAction(variantId=$variantId, action=$action, meta=$meta)"
    }
}
