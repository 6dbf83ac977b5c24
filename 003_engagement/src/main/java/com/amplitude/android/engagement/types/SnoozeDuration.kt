package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * Snooze duration with interval and value.
 *
 * @property interval The snooze interval.
 * @property value The snooze duration value.
 */
@Serializable
data class SnoozeDuration(
    val interval: SnoozeInterval,
    val value: Int
)
