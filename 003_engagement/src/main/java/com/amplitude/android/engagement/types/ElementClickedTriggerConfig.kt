/*
 * Serializable trigger settings: element-click data plus nested lists of raw JSON condition
 * values.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Missing type and conditions fields decode to "element_clicked" and an empty list.
 */
@Serializable
data class ElementClickedTriggerConfig(
    val type: String = "element_clicked",
    val data: ElementClickedData,
    val conditions: List<List<JsonElement>> = emptyList()
)
