/*
 * Goal subtype that carries one event name.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("event_tracked")
data class EventTrackedGoal(
    val event: String,
): Goal()
