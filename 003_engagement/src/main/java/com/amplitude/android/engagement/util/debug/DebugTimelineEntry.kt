/*
 * Defines a timeline row with a random id and a creation-time timestamp by default, plus a
 * formatter rendering epoch millis as local 24-hour time.
 */
package com.amplitude.android.engagement.util.debug

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * A single timestamped row in a debug timeline.
 */
data class DebugTimelineEntry(
    val id: UUID = UUID.randomUUID(),
    val timestamp: Long = System.currentTimeMillis(),
    val message: String,
) {
    companion object {
        private val timeFormat: SimpleDateFormat =
            SimpleDateFormat("HH:mm:ss", Locale.US).apply {
                timeZone = TimeZone.getDefault()
            }

        /**
         * SimpleDateFormat is not thread-safe, so callers share this lock.
         */
        @Synchronized
        fun formatTimestamp(epochMillis: Long): String = timeFormat.format(Date(epochMillis))
    }
}
