package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * A condition that applies the operator [op] to the value found at [selector] and compares it against [values].
 */
@Serializable
internal data class EvaluationCondition(
    val selector: List<String>,
    val op: String,
    val values: List<String>
)
