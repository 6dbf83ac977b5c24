/*
 * Holds a survey answer for one block made of an integer value, its string form and optional extra
 * text, and serializes itself to JSON with the shared json configuration.
 */
package com.amplitude.android.engagement.types

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.utils.json
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
data class SurveyResponseSelect(
    override val blockId: String,
    val value: Int,
    val stringResponse: String,
    val otherText: String? = null,
) : SurveyResponse() {
    override val type: String = "string"

    override fun toJSONString(): String? {
        return try {
            json.encodeToString(this)
        } catch (e: Exception) {
            AmplitudeEngagementImpl.logger.warn("Failed to serialize to JSON string: ${e.message}")
            // Any serialization error is logged as a warning and swallowed, so callers get null
            // instead of an exception and must check for it.
            null
        }
    }
}
