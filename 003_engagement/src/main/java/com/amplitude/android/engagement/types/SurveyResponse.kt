package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * Abstract survey response
 */
@Serializable(with = SurveyResponseSerializer::class)
sealed class SurveyResponse {
    /**
     * Emoji responses report "number" here, so type identifies the data kind rather than the
     * question style.
     */
    abstract val type: String
    abstract val blockId: String
    abstract fun toJSONString(): String?
}
