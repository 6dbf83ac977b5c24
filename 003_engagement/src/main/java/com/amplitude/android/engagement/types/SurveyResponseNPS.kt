/*
 * Holds one survey answer tagged "nps" for a given block: an integer value plus its scale maximum.
 * It turns itself into JSON text through the shared json instance.
 */
package com.amplitude.android.engagement.types

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.utils.json
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
internal data class SurveyResponseNPS(
    override val blockId: String,
    val value: Int,
    val max: Int,
) : SurveyResponse() {
    override val type: String = "nps"

    override fun toJSONString(): String? {
        return try {
            json.encodeToString(this)
        } catch (e: Exception) {
            AmplitudeEngagementImpl.logger.warn("Failed to serialize to JSON string: ${e.message}")
            // Any encoding exception is logged as a warning and becomes null, so callers never see
            // it thrown.
            null
        }
    }
}
