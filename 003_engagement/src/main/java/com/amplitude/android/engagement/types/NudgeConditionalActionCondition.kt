/*
 * Describes one serializable condition: a field, an operator, an operand and a kind, with JSON
 * keys "operator" and "type".
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The operand stays a raw JsonElement, so any JSON value decodes.
 */
@Serializable
data class NudgeConditionalActionCondition(
    val field: String,
    @SerialName("operator")
    val conditionOperator: NudgeConditionalConditionOperator,
    val operand: JsonElement,
    @SerialName("type")
    val kind: NudgeConditionalConditionKind,
)
