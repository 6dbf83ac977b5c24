package com.amplitude.android.engagement

/**
 * Logs errors from starting a nudge debug session.
 */
internal object StartNudgeDebugSessionFailureLogger : (Any?, Exception?) -> Unit {
    /**
     * Logs only non-null exceptions; a null message prints as null.
     */
    override operator fun invoke(result: Any?, exception: Exception?) {
        exception?.let { AmplitudeEngagementImpl.logger.error("Failed to start nudge debug session: ${it.message}") }
    }
}
