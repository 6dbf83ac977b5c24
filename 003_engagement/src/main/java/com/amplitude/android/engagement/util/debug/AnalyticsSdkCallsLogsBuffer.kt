/*
 * Records analytics event calls as single-line text entries through a ring buffer store, and every
 * list the store hands back is published to the entries StateFlow. Capture is switched with
 * setCapturing. record passes a lambda that builds the line, so the line is created only when the
 * store calls that lambda. Property maps are serialized as JSON with sorted keys, and payloads
 * longer than 1500 characters are cut.
 */
package com.amplitude.android.engagement.util.debug

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/**
 * Capture of calls made to the analytics SDK.
 */
@Suppress("ktlint:standard:max-line-length")
internal object AnalyticsSdkCallsLogsBuffer {
    private const val MAX_PAYLOAD_CHARACTERS = 1500

    private val _entries = MutableStateFlow<List<DebugTimelineEntry>>(emptyList())

    val entries: StateFlow<List<DebugTimelineEntry>> = _entries.asStateFlow()

    private val store = DebugLogsRingBufferStore<DebugTimelineEntry> { _entries.value = it }

    fun setCapturing(enabled: Boolean) {
        store.setCapturing(enabled, emptyList())
    }

    fun record(eventType: String, eventProperties: Map<String, Any?>?) {
        store.addEntry { DebugTimelineEntry(message = formatAnalyticsSdkLogLine(eventType, eventProperties)) }
    }

    /** Single-line `event("…", properties: {…})`. */
    internal fun formatAnalyticsSdkLogLine(eventType: String, eventProperties: Map<String, Any?>?): String {
        return buildString {
            append("event(\"")
            append(eventType)
            append("\", properties: ")
            // A null map and an empty map both render as "{}".
            if (eventProperties.isNullOrEmpty()) {
                append("{}")
            } else {
                append(truncate(propertiesToSortedJson(eventProperties)))
            }
            append(')')
        }
    }

    private fun propertiesToSortedJson(props: Map<String, Any?>): String {
        return try {
            JSONObject().apply {
                // Sorting the keys makes equal maps print identically, so {b=2, a=1} for "click"
                // prints event("click", properties: {"a":1,"b":2}).
                for ((k, v) in props.toSortedMap()) {
                    put(k, JSONObject.wrap(v))
                }
            }.toString()
        } catch (e: Exception) {
            // If building the JSON throws, the map's toString form is used instead.
            truncate(props.toString())
        }
    }

    private fun truncate(str: String): String {
        // A 1600-character string becomes its first 1500 characters plus "...", which is 1503 in
        // all.
        return if (str.length <= MAX_PAYLOAD_CHARACTERS) str else str.take(MAX_PAYLOAD_CHARACTERS) + "..."
    }
}
