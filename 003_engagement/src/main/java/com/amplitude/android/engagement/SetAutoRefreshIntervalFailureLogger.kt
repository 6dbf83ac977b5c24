/*
 * Callback taking a result and an exception: it ignores the result and logs an error only when
 * exception is non-null.
 */
package com.amplitude.android.engagement

/**
 * Logs errors from setting auto-refresh interval.
 */
internal object SetAutoRefreshIntervalFailureLogger : (Any?, Exception?) -> Unit {
    override operator fun invoke(result: Any?, exception: Exception?) {
        exception?.let { AmplitudeEngagementImpl.logger.error("Failed to set auto-refresh interval: ${it.message}") }
    }
}
