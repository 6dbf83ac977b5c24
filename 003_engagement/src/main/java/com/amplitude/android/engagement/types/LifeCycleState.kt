/*
 * Serializable state with an optional currentStep that defaults to null.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
public data class LifeCycleState(
    val currentStep: Int? = null
)
