/*
 * Serializable Action subtype named use_conditional_logic, holding one string field that defaults
 * to that same name.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("use_conditional_logic")
data class UseConditionalLogicAction(
    val dummy: String = "use_conditional_logic",
) : Action()
