/*
 * Holds the settings of a list-style survey question as a serializable value type.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * Options, listType and displayType have no defaults, so kotlinx.serialization requires them when
 * decoding; any other absent key decodes to empty, false or null.
 */
@Serializable
data class SurveyListMeta(
    val options: List<String>,
    val listType: String,
    val displayType: String,
    val label: String = "",
    val isOrderRandom: Boolean = false,
    val otherOption: SurveyListOther? = null,
    val validation: ValidationConfig? = null,
    val conditionalActions: List<NudgeConditionalAction>? = null,
    val defaultAction: Action? = null,
    val defaultActions: Action? = null,
)
