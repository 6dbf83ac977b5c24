/*
 * Serializable trigger configuration pairing an event name with optional nested conditions.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Type and conditions have defaults, so JSON may omit them. Conditions are kept as raw JsonElement
 * lists.
 */
@Serializable
data class EventTriggerConfig(
    val type: String = "analytics_event",
    val data: EventData,
    val conditions: List<List<JsonElement>> = emptyList(),
)
