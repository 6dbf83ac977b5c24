/*
 * Error callback for closing all guides and surveys; it logs the exception message when one is
 * given and otherwise does nothing.
 */
package com.amplitude.android.engagement

internal val CloseAllErrorHandler: (Any?, Exception?) -> Unit = { _, exception ->
    if (exception != null) {
        AmplitudeEngagementImpl.logger.error("Failed to close all guides and surveys: ${exception.message}")
    }
}
