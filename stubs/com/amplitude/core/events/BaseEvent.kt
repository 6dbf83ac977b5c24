// Stand-in for the analytics SDK's event (outside code), with the fields this project reads and writes.
package com.amplitude.core.events

open class BaseEvent(
    var eventType: String = "",
    var eventProperties: MutableMap<String, Any?>? = null,
    var userId: String? = null,
    var deviceId: String? = null,
    var sessionId: Long? = null,
) {
    override fun toString() =
        "BaseEvent(eventType=$eventType, userId=$userId, deviceId=$deviceId, sessionId=$sessionId, eventProperties=$eventProperties)"
}
