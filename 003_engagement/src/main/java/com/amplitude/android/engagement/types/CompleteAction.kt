/*
 * Action subtype serialized under the name "complete", holding only a field with a default value.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("complete")
data class CompleteAction(
    val dummy: String = "complete",
) : Action()
