/*
 * Holds one multi-select survey answer and encodes it to JSON, returning null with a logged
 * warning instead of throwing when encoding fails.
 */
package com.amplitude.android.engagement.types

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.utils.json

import kotlinx.serialization.Serializable

@Serializable
internal data class SurveyResponseMultiSelect(
    override val blockId: String,
    val value: List<Int>,
    val stringResponse: List<String>,
    val otherText: String? = null,
) : SurveyResponse() {
    /**
     * Each multi-select response reports the fixed type "string".
     */
    override val type: String = "string"

    /**
     * Returns a JSON string representation of this response.
     * Returns null if serialization fails.
     */
    override fun toJSONString(): String? =
        try {
            // Encodes the whole object with the shared json instance and this class's generated
            // serializer.
            json.encodeToString(serializer(), this)
        } catch (e: Exception) {
            AmplitudeEngagementImpl.logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        }
}
