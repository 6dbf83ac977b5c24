/*
 * Action variant with serial name "stay_on_step"; the defaulted field gives the data class its
 * required constructor property.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("stay_on_step")
internal data class StayOnStepAction(
    val dummy: String = "stay_on_step",
) : Action()
