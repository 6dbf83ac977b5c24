// Stand-in for the analytics SDK's user identity (outside code).
package com.amplitude.core

data class AnalyticsIdentity(
    val userId: String? = null,
    val deviceId: String? = null,
)
