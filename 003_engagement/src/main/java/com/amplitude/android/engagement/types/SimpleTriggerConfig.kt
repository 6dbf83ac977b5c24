/*
 * Serializable trigger setting whose type is required; conditions, kept as raw JSON, default to an
 * empty list and data to null.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class SimpleTriggerConfig(
    val type: SimpleNudgeTriggerType,
    val conditions: List<List<JsonElement>> = emptyList(),
    val data: JsonElement? = null,
)
