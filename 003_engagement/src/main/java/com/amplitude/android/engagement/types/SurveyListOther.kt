/*
 * Serializable settings; every field defaults to null, so input may omit any of them.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class SurveyListOther(
    val enabled: Boolean? = null,
    val label: String? = null,
    val placeholderLabel: String? = null,
)
