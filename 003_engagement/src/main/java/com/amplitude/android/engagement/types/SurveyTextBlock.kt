/*
 * Defines a survey text ContentBlock, serialized polymorphically under the "survey_text" class
 * discriminator.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("survey_text")
data class SurveyTextBlock(
    val uuid: String,
    val meta: SurveyTextMeta,
) : ContentBlock()
