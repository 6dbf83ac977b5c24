package com.amplitude.android.sessionreplay.config

/**
 * Which log lines recordLog keeps in the replay: lines below [minLevel] are dropped and longer
 * messages are cut to [maxMessageLength] characters.
 */
data class RecordLogOptions(
    val minLevel: RecordLogLevel = RecordLogLevel.DEBUG,
    val maxMessageLength: Int = 2000,
)

/**
 * Level of a recorded log line, shown in the replay's console as its lower-case name.
 */
enum class RecordLogLevel { DEBUG, INFO, WARN, ERROR }
