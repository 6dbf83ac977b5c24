/*
 * Assembles the support snapshot of the debug panel from the engagement instance, the optional
 * simulation context and texts the caller has already formatted. User id and screen fall back to
 * the same placeholder texts as the data class defaults when the context or its end user is
 * missing. The end user's fields are flattened into one string map for display.
 */
package com.amplitude.android.engagement.ui.debug

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.EndUser
import com.amplitude.android.engagement.types.SimulationContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * Snapshot of the debug panel state handed to support, with display defaults for
 * missing values.
 */
data class DebugSupportContext(
    val nudgeTitle: String = "",
    val variantId: String = "-",
    val projectApiKey: String = "-",
    val stepSummary: String = "-",
    val userId: String = "No user",
    val screen: String = "No screen detected",
    val userDeviceProperties: Map<String, String> = emptyMap(),
)

/**
 * The API key is read from the engagement instance; title, variant and step summary come straight
 * from the arguments, so a null context only changes user id, screen and the property map.
 */
internal fun buildDebugSupportContext(
    engagement: AmplitudeEngagementImpl,
    simulationContext: SimulationContext?,
    currentNudgeTitle: String,
    currentVariantIdText: String,
    stepSummary: String,
): DebugSupportContext =
    DebugSupportContext(
        nudgeTitle = currentNudgeTitle,
        variantId = currentVariantIdText,
        projectApiKey = engagement.apiKey,
        stepSummary = stepSummary,
        userId = simulationContext?.endUser?.userId ?: "No user",
        screen = simulationContext?.screen ?: "No screen detected",
        userDeviceProperties = userDevicePropertiesFrom(simulationContext?.endUser),
    )

/**
 * Non-null/non-blank fields of [EndUser] keyed by their wire name, plus the session id
 * and the user properties.
 */
private fun userDevicePropertiesFrom(endUser: EndUser?): Map<String, String> {
    /**
     * No end user yields an empty map, matching the data class default.
     */
    if (endUser == null) return emptyMap()
    return buildMap {
        listOf(
            "user_id" to endUser.userId,
            "device_id" to endUser.deviceId,
            "platform" to endUser.platform,
            "version" to endUser.version,
            "os" to endUser.os,
            "device_model" to endUser.deviceModel,
            "country" to endUser.country,
            "city" to endUser.city,
            "region" to endUser.region,
            "language" to endUser.language,
            "carrier" to endUser.carrier,
            "library" to endUser.library,
            "user_agent" to endUser.userAgent,
        ).forEach { (key, value) ->
            if (!value.isNullOrBlank()) put(key, value)
        }
        // The session id is added through toString, so a numeric id such as 12345 appears as
        // "12345".
        endUser.sessionId?.let { put("session_id", it.toString()) }
        // User properties are put last, so a property whose key matches a fixed key such as
        // "country" replaces the value set above.
        endUser.userProperties.forEach { (key, element) ->
            put(key, element.jsonElementToDisplayString())
        }
    }
}

/**
 * A primitive shows its raw content, so the JSON string "abc" shows as abc without quotes; objects
 * and arrays show as their JSON text.
 */
private fun JsonElement.jsonElementToDisplayString(): String =
    if (this is JsonPrimitive) this.content else this.toString()
