/*
 * Action variant serialized as "no_action", with one string field defaulting to that name.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("no_action")
data class NoAction(val dummy: String = "no_action") : Action()
