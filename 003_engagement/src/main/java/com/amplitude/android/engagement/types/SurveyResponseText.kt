/*
 * Holds a free-text survey answer for one block, with its value and string form, and serializes
 * itself to JSON the same way as the select response.
 */
package com.amplitude.android.engagement.types

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.utils.json
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
data class SurveyResponseText(
    override val blockId: String,
    val value: String,
    val stringResponse: String,
) : SurveyResponse() {
    /**
     * Fixed at "string", the same tag SurveyResponseSelect uses, so this field alone does not tell
     * the two response kinds apart.
     */
    override val type: String = "string"

    override fun toJSONString(): String? {
        return try {
            json.encodeToString(this)
        } catch (e: Exception) {
            AmplitudeEngagementImpl.logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        }
    }
}
