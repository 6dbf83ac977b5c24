package com.amplitude.android.engagement

/**
 * An exception with no message logs as "Failed to forward event: null".
 */
internal val ForwardEventErrorHandler: (Any?, Exception?) -> Unit = { _, it ->
    if (it != null) {
        AmplitudeEngagementImpl.logger.error("Failed to forward event: ${it.message}")
    }
}
