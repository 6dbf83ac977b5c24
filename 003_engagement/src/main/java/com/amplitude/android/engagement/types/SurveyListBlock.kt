package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Single or multiple choice question; meta.listType tells which.
 */
@Serializable
@SerialName("survey_list")
data class SurveyListBlock(
    val uuid: String,
    val meta: SurveyListMeta,
) : ContentBlock()
