/*
 * Carries a survey answer tagged "number" for one block, keeping the picked value alongside the
 * scale maximum. It serializes itself to JSON text through the shared json instance.
 */
package com.amplitude.android.engagement.types

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.utils.json
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
internal data class SurveyResponseNumber(
    override val blockId: String,
    val value: Int,
    val max: Int,
) : SurveyResponse() {
    override val type: String = "number"

    override fun toJSONString(): String? {
        return try {
            json.encodeToString(this)
        } catch (e: Exception) {
            AmplitudeEngagementImpl.logger.warn("Failed to serialize to JSON string: ${e.message}")
            // A null result, rather than a thrown exception, tells the caller that serialization
            // failed; only a warning is logged.
            null
        }
    }
}
