package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snooze action with duration.
 *
 * @property interval The snooze interval (optional, defaults to null).
 * @property value The snooze duration (optional, defaults to null).
 */
@Serializable
@SerialName("snooze")
data class SnoozeAction(
    val interval: SnoozeInterval? = null,
    val value: Int? = null
) : Action()
