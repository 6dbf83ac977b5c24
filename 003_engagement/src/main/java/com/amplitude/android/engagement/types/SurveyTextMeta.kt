/*
 * Holds a survey text prompt; label and validation fall back to defaults when absent from input.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class SurveyTextMeta(
    val prompt: String,
    val label: String = "",
    val validation: ValidationConfig? = null,
)
