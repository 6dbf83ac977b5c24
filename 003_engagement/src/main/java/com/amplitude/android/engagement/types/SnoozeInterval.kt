/*
 * Units for snooze lengths used by SnoozeAction and SnoozeDuration.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snooze interval options.
 */
@Serializable
enum class SnoozeInterval {
    /**
     * Each constant is encoded by its lowercase SerialName, not its Kotlin name.
     */
    @SerialName("hour")
    HOUR,

    @SerialName("day")
    DAY,

    @SerialName("week")
    WEEK
}
