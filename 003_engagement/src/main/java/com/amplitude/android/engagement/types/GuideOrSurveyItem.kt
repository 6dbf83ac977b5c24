/*
 * Holds a serializable variant entry, where lifeCycleState is null when the input omits it.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class GuideOrSurveyItem(
    val variantId: Int,
    val title: String,
    val lifeCycleState: LifeCycleState? = null,
)
