/*
 * Two-value serializable enum whose JSON forms are the lowercase strings "and" and "or".
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class NudgeConditionalActionLogic {
    @SerialName("and")
    AND,

    @SerialName("or")
    OR,
}
