/*
 * Describes one rating question of a survey, read from serialized data with kotlinx.serialization.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * Decoding fails unless type, both end labels and options are present; every other field falls
 * back to an empty label or null.
 */
@Serializable
public data class SurveyRatingMeta(
    val type: SurveyRatingType,
    val lowerLabel: String,
    val upperLabel: String,
    val options: Int,
    val label: String = "",
    val emojis: List<String>? = null,
    val validation: ValidationConfig? = null,
    val conditionalActions: List<NudgeConditionalAction>? = null,
    val defaultAction: Action? = null,
    val defaultActions: Action? = null,
)
