/*
 * Holds one serializable conditional rule that pairs an operator and a JSON primitive operand with
 * an action.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * A null v2 equals its default, so encoding leaves it out.
 */
@Serializable
data class NudgeConditionalAction(
    @SerialName("operator")
    val operator: OperatorType,
    val operand: JsonPrimitive,
    val action: Action,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val v2: NudgeConditionalActionV2? = null,
)
