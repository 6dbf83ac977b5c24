/*
 * Keeps general debug log lines in a ring buffer store and mirrors the store's list into the
 * entries StateFlow for observers. Capture is switched on or off with setCapturing. record
 * discards high-frequency view-hierarchy, navigation and window-change messages before the store
 * builds an entry that holds the level and the message.
 */
package com.amplitude.android.engagement.util.debug

import com.amplitude.android.engagement.AmplitudeLogLevel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * In-memory ring buffer of [DebugLogsEntry].
 */
object DebugLogsBuffer {
    private val _entries = MutableStateFlow<List<DebugLogsEntry>>(emptyList())

    val entries: StateFlow<List<DebugLogsEntry>> = _entries.asStateFlow()

    private val store = DebugLogsRingBufferStore<DebugLogsEntry> { _entries.value = it }

    fun setCapturing(enabled: Boolean) {
        store.setCapturing(enabled, emptyList())
    }

    fun record(level: AmplitudeLogLevel, message: String) {
        if (shouldExcludeFromGeneralBuffer(message)) {
            return
        }
        store.addEntry { DebugLogsEntry(level = level, message = message) }
    }

    /**
     * Some messages are filtered by exact match, some by prefix and one by substring. "Navigation
     * Changed" and "Navigation Changed /home" are dropped, but "Navigation Changed:" is kept.
     */
    private fun shouldExcludeFromGeneralBuffer(message: String): Boolean {
        if (message == "View Hierarchy Changed") return true
        if (message == "Navigation Changed") return true
        if (message.startsWith("Navigation Changed ")) return true
        if (message == "Starting view hierarchy monitoring") return true
        if (message == "Stopped view hierarchy monitoring") return true
        if (message.startsWith("[ApplicationMonitor] Window Changed")) return true
        if (message.contains("OnGlobalLayout Listener fired, publishing view hierarchy mutation")) {
            return true
        }
        return false
    }
}
