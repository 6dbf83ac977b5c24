/*
 * Ignores the result; only a non-null exception produces an error log carrying its message through
 * AmplitudeEngagementImpl.logger.
 */
package com.amplitude.android.engagement

/**
 * Logs errors from setting theme mode.
 */
internal object SetThemeModeFailureLogger : (Any?, Exception?) -> Unit {
    override operator fun invoke(result: Any?, exception: Exception?) {
        exception?.let { AmplitudeEngagementImpl.logger.error("Failed to set theme mode: ${it.message}") }
    }
}
