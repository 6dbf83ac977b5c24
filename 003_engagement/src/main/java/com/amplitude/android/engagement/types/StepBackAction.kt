/*
 * Action variant with serial name "step_back"; the defaulted field gives the data class its
 * required constructor property.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("step_back")
internal data class StepBackAction(
    val dummy: String = "step_back",
) : Action()
