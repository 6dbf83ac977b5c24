package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * Conditions joined by logic; evaluated by the JS engine.
 */
@Serializable
data class NudgeConditionalActionV2(
    val logic: NudgeConditionalActionLogic = NudgeConditionalActionLogic.AND,
    val conditions: List<NudgeConditionalActionCondition> = emptyList(),
)

/**
 * Kept as the wire string: the JS engine evaluates conditions.
 */
typealias NudgeConditionalConditionOperator = String

typealias NudgeConditionalConditionKind = String
