package com.amplitude.android.engagement

/** Lazy debug message for `shutdown()`. */
internal object ShutdownMessage : () -> String {
    /**
     * Text takes no arguments, so one singleton object is enough.
     */
    override fun invoke(): String = "AmplitudeEngagement.sdk#shutdown()"
}
