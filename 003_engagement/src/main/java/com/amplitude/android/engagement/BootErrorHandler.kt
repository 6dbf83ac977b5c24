/*
 * Boot error callback that ignores the result and logs the exception message only when an
 * exception is given.
 */
package com.amplitude.android.engagement

internal val BootErrorHandler: (Any?, Exception?) -> Unit = { _, exception ->
    if (exception != null) {
        AmplitudeEngagementImpl.logger.error("Failed to boot SDK: ${exception.message}")
    }
}
