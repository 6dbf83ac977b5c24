/*
 * Describes an element-appeared trigger for kotlinx.serialization, with a type tag defaulting to
 * "element_appeared", its data, and conditions kept as nested raw JSON lists.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ElementAppearedTriggerConfig(
    val type: String = "element_appeared",
    val data: ElementAppearedData,
    val conditions: List<List<JsonElement>> = emptyList(),
)
