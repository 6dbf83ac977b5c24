/*
 * Action variant with serial name "step_forward"; the defaulted field gives the data class its
 * required constructor property.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("step_forward")
internal data class StepForwardAction(
    val dummy: String = "step_forward",
) : Action()
