/*
 * Serializable trigger config whose type defaults to "after_time" and whose conditions default to
 * an empty list.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class AfterTimeTriggerConfig(
    val type: String = "after_time",
    val data: AfterTimeData,
    val conditions: List<List<JsonElement>> = emptyList(),
)
