/*
 * Multi-select answer built by getMultiSelectValues: chosen indices, their texts and optional
 * other text.
 */
package com.amplitude.android.engagement.types

data class SurveyResponseItems(
    val indexList: List<Int>,
    val textList: List<String>,
    val otherText: String?,
)
