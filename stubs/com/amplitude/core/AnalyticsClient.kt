// Stand-in for the analytics SDK's client view handed to plugins (outside code).
package com.amplitude.core

interface AnalyticsClient {
    val identity: AnalyticsIdentity
    val sessionId: Long
    val optOut: Boolean
}
