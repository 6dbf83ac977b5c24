/*
 * Action subtype serialized under the name dismiss; its one field defaults to dismiss.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("dismiss")
data class DismissAction(val dummy: String = "dismiss") : Action()
