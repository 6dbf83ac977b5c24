/*
 * Keeps variantId and formats the debug text on each invoke, so nothing is built unless requested.
 */
package com.amplitude.android.engagement

/** Lazy debug message for `startNudgeDebugSession(variantId)`. */
internal class StartNudgeDebugSessionMessage(
    private val variantId: Int,
) : () -> String {
    override fun invoke(): String = "AmplitudeEngagement.sdk#_startNudgeDebug(variantId=$variantId)"
}
