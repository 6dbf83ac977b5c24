/*
 * Mutable request outcome; code -1 means no status was received.
 */
package com.amplitude.android.sessionreplay.server

internal class SimpleUrlResponse(
    var code: Int = -1,
    var body: String? = null,
    var bytesSent: Int = 0,
) {
    override fun toString() = "SimpleUrlResponse(code=$code, body=$body)"
}
