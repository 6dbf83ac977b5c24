/*
 * Serializable record of an event name, JSON properties and Long timestamp, where every field may
 * be absent and defaults to null.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class LastEvent(
    val event: String? = null,
    val properties: JsonObject? = null,
    val timestamp: Long? = null
)
