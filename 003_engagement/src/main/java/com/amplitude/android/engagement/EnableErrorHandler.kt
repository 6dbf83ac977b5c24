package com.amplitude.android.engagement

/**
 * A null exception logs nothing; the first argument is never read.
 */
internal val EnableErrorHandler: (Any?, Exception?) -> Unit = { _, it ->
    if (it != null) {
        AmplitudeEngagementImpl.logger.error("Failed to enable SDK: ${it.message}")
    }
}
