/*
 * Action that carries one integer step value; the serial name "go_to_step" tags it when it is
 * encoded polymorphically.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("go_to_step")
internal data class GoToNudgeStepAction(
    val value: Int,
) : Action()
