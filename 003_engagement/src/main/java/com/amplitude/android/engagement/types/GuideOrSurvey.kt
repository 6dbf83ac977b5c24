/*
 * Holds a serializable guide or survey record, where step falls back to 0 if missing.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class GuideOrSurvey(
    val id: Int,
    val title: String,
    val status: String,
    val step: Int = 0,
)
