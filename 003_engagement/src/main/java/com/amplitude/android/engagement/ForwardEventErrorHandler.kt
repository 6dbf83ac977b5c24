/*
 * Error callback for forwarding an event; it logs the exception message when present and ignores
 * the result.
 */
package com.amplitude.android.engagement

internal val ForwardEventErrorHandler: (Any?, Exception?) -> Unit = { _, exception ->
    if (exception != null) {
        AmplitudeEngagementImpl.logger.error("Failed to forward event: ${exception.message}")
    }
}
