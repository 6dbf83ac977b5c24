/*
 * Holds one immutable debug log line, which gets a random UUID and its creation time in epoch
 * milliseconds unless these are given.
 */
package com.amplitude.android.engagement.util.debug

import com.amplitude.android.engagement.AmplitudeLogLevel
import java.util.UUID

data class DebugLogsEntry(
    val id: UUID = UUID.randomUUID(),
    val timestamp: Long = System.currentTimeMillis(),
    val level: AmplitudeLogLevel,
    val message: String,
)
