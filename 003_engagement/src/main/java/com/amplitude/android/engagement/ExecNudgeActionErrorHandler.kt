/*
 * Error callback for running a nudge action; it logs the exception message if one is passed and
 * ignores the result value.
 */
package com.amplitude.android.engagement

internal val ExecNudgeActionErrorHandler: (Any?, Exception?) -> Unit = { _, exception ->
    if (exception != null) {
        AmplitudeEngagementImpl.logger.error("Failed to execute nudge action: ${exception.message}")
    }
}
