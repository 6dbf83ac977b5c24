package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire format uses the lowercase SerialName values, not constant names.
 */
@Serializable
public enum class OperatorType {
    @SerialName("eq") EQ,   // Equal
    @SerialName("neq") NEQ, // Not equal
    @SerialName("gt") GT,   // Greater than
    @SerialName("lt") LT    // Less than
}
