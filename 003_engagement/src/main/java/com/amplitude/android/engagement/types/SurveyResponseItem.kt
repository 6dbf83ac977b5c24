/*
 * Single-select answer built by getSelectValue: option index, its text and optional other text.
 */
package com.amplitude.android.engagement.types

data class SurveyResponseItem(
    val index: Int,
    val text: String,
    val otherText: String?,
)
