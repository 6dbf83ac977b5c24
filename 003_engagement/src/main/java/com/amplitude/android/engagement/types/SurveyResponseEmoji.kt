/*
 * An emoji rating answer for one survey block, holding the chosen value, the scale maximum and its
 * text, and able to encode itself to JSON.
 */
package com.amplitude.android.engagement.types

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.utils.json
import kotlinx.serialization.Serializable

@Serializable
data class SurveyResponseEmoji(
    override val blockId: String,
    val value: Int,
    val max: Int,
    val stringResponse: String,
) : SurveyResponse() {
    /**
     * The type string is the fixed value "number", not an emoji-specific name.
     */
    override val type: String = "number"

    override fun toJSONString(): String? =
        try {
            json.encodeToString(serializer(), this)
        } catch (e: Exception) {
            AmplitudeEngagementImpl.logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        }
}
