/*
 * Keeps a capped timeline of screen changes as a StateFlow. recordSimulationScreen drops blank and
 * repeated names, then appends to a ring buffer store whose published snapshots replace the flow
 * value. Nothing is recorded until capture is turned on.
 */
package com.amplitude.android.engagement.util.debug

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal object ViewHierarchyLogsBuffer {
    private val _entries = MutableStateFlow<List<DebugTimelineEntry>>(emptyList())
    val entries: StateFlow<List<DebugTimelineEntry>> = _entries.asStateFlow()
    private val store =
        DebugLogsRingBufferStore<DebugTimelineEntry> { snapshot ->
            _entries.value = snapshot
        }
    private val screenLock = Any()
    private var lastScreen: String? = null

    fun setCapturing(enabled: Boolean) {
        // Clearing lastScreen lets the first screen after a toggle be logged even if it matches
        // the earlier one.
        synchronized(screenLock) { lastScreen = null }
        store.setCapturing(enabled)
    }

    /** Records a screen update when capture is on and [screen] differs from the last recorded name. */
    fun recordSimulationScreen(screen: String) {
        if (screen.isBlank()) return
        synchronized(screenLock) {
            if (!store.isCapturing) return
            if (screen == lastScreen) return
            lastScreen = screen
        }
        val message = viewHierarchyEntryMessage(screen)
        store.addEntry { DebugTimelineEntry(message = message) }
    }
}

internal fun viewHierarchyEntryMessage(screenName: String): String =
    "View hierarchy updated: ${prettyScreenName(screenName)}"

/**
 * Example: " HOME_screen " trims to "HOME_screen", splits into "HOME" and "screen", and becomes
 * "Home Screen".
 */
private fun prettyScreenName(raw: String): String {
    val trimmed = raw.trim()
    if (trimmed.isEmpty()) return raw
    return trimmed
        .split('_')
        .joinToString(" ") { part ->
            part.lowercase().replaceFirstChar { ch -> ch.titlecase() }
        }
}
