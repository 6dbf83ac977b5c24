package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// --- Survey block types ---

@Serializable
@SerialName("survey_text_short")
data class SurveyTextShortBlock(
    val uuid: String,
    val meta: SurveyTextMeta,
) : ContentBlock()
