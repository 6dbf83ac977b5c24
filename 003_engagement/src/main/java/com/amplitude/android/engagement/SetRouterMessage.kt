package com.amplitude.android.engagement

/** Lazy debug message for `setRouter(router)`. */
internal class SetRouterMessage(
    private val router: (String) -> Unit,
) : () -> String {
    /**
     * The router appears through its own toString; it is never invoked here.
     */
    override fun invoke(): String = "AmplitudeEngagement.sdk#setRouter(router=$router)"
}
