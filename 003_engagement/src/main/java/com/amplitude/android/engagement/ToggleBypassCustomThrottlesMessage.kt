package com.amplitude.android.engagement

/** Lazy debug message for `toggleBypassCustomThrottles()`. */
internal object ToggleBypassCustomThrottlesMessage : () -> String {
    /**
     * Stateless message, so one singleton object serves every call.
     */
    override fun invoke(): String = "AmplitudeEngagement.sdk[internal]#toggleBypassCustomThrottles()"
}
