package com.amplitude.android.engagement

/** Lazy debug message for `show(key, stepIndex)`. */
internal class ShowMessage(
    private val key: String,
    private val stepIndex: Int,
) : () -> String {
    /**
     * Both values are captured at construction and formatted on each invoke.
     */
    override fun invoke(): String = "AmplitudeEngagement.sdk#show(key=$key, stepIndex=$stepIndex)"
}
