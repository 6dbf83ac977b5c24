/*
 * Pairs one navigation action with a list of effect actions, nesting Action values, serialized
 * under "action_sequence".
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("action_sequence")
data class ActionSequence(
    val navigation: Action,
    val effects: List<Action>
) : Action()
