// Stand-in for the analytics SDK's event JSON helpers (outside code), using the event fields' wire names.
package com.amplitude.core.utilities

import com.amplitude.core.events.BaseEvent
import org.json.JSONObject

object JSONUtil {
    fun eventToJsonObject(event: BaseEvent): JSONObject =
        JSONObject().apply {
            put("event_type", event.eventType)
            event.userId?.let { put("user_id", it) }
            event.deviceId?.let { put("device_id", it) }
            event.sessionId?.let { put("session_id", it) }
            event.eventProperties?.let { put("event_properties", JSONObject(it)) }
        }
}

// Throws JSONException when event_type is missing or a field has the wrong type.
fun JSONObject.toBaseEvent(): BaseEvent =
    BaseEvent(
        eventType = getString("event_type"),
        eventProperties = optJSONObject("event_properties")?.let { props -> props.keys().asSequence().associateWith { props.get(it) }.toMutableMap() },
        userId = if (has("user_id")) getString("user_id") else null,
        deviceId = if (has("device_id")) getString("device_id") else null,
        sessionId = if (has("session_id")) getLong("session_id") else null,
    )
