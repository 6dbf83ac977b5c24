/*
 * Enable error callback that drops the result and logs the exception message only when an
 * exception exists.
 */
package com.amplitude.android.engagement

internal val EnableErrorHandler: (Any?, Exception?) -> Unit = { _, exception ->
    if (exception != null) {
        AmplitudeEngagementImpl.logger.error("Failed to enable SDK: ${exception.message}")
    }
}
