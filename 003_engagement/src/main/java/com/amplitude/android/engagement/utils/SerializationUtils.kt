/*
 * Holds one shared, tolerant JSON configuration and three helpers that encode values to strings or
 * decode strings and JSON trees, logging a warning and returning null on any exception.
 */
package com.amplitude.android.engagement.utils

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement

internal val json =
    Json {
        // Extra input fields are skipped instead of failing the decode.
        ignoreUnknownKeys = true
        isLenient = true
        // Nulls or unknown enum values for non-nullable properties with defaults fall back to
        // those defaults.
        coerceInputValues = true
        // Polymorphic subtypes are identified by a "type" field.
        classDiscriminator = "type"
        encodeDefaults = true
    }

/**
 * Reified T picks the serializer at the call site.
 */
internal inline fun <reified T> T.toJSONString(): String? {
    return try {
        json.encodeToString(this)
    } catch (e: Exception) {
        AmplitudeEngagementImpl.logger.warn("Failed to serialize to JSON string: ${e.message}")
        null
    }
}

internal inline fun <reified T> fromJSONString(jsonString: String): T? {
    return try {
        json.decodeFromString<T>(jsonString)
    } catch (e: Exception) {
        AmplitudeEngagementImpl.logger.warn("Failed to deserialize from JSON string: ${e.message}")
        null
    }
}

internal inline fun <reified T> fromJSONElement(jsonElement: JsonElement?): T? {
    return try {
        // A null element returns null without logging.
        jsonElement?.let {
            json.decodeFromJsonElement<T>(it)
        }
    } catch (e: Exception) {
        AmplitudeEngagementImpl.logger.warn("Failed to deserialize from JsonElement: ${e.message}")
        null
    }
}
