package com.amplitude.android.engagement

/**
 * AmplitudeEndUser provides the identity and user information for Engagement.
 */
data class AmplitudeEndUser(
    var userId: String? = null,
    var deviceId: String? = null,
    var userProperties: Map<String, Any> = emptyMap()
) {
    init {
        // Having neither ID is allowed; it only logs at debug level and does not throw.
        if (userId == null && deviceId == null) {
            AmplitudeEngagementImpl.logger.debug("User ID or Device ID must be set for targeting to work")
        }
    }
}
