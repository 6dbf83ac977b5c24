package com.amplitude.android.engagement

/**
 * Logs errors from showing a guide or survey.
 */
internal object ShowFailureLogger : (Any?, Exception?) -> Unit {
    /**
     * Does nothing when exception is null; the result argument is ignored.
     */
    override operator fun invoke(result: Any?, exception: Exception?) {
        exception?.let { AmplitudeEngagementImpl.logger.error("Failed to show guide or survey: ${it.message}") }
    }
}
