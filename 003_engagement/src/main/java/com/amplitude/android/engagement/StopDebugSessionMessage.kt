package com.amplitude.android.engagement

/** Lazy debug message for `stopDebugSession()`. */
internal object StopDebugSessionMessage : () -> String {
    /**
     * Fixed text with no arguments, so a singleton object suffices.
     */
    override fun invoke(): String = "AmplitudeEngagement.sdk[internal]#stopDebugSession()"
}
