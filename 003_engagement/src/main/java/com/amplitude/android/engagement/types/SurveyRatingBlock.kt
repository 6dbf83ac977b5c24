/*
 * Serialized under the name survey_rating; uuid and meta have no defaults, so input must supply
 * both.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("survey_rating")
data class SurveyRatingBlock(
    val uuid: String,
    val meta: SurveyRatingMeta,
) : ContentBlock()
