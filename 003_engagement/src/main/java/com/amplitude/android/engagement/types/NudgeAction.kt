/*
 * Action variant serialized as "nudge", carrying a single required integer value.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("nudge")
data class NudgeAction(val value: Int) : Action()
