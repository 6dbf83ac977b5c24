/*
 * A Goal variant whose serialized type name is "element_clicked", carrying a single string value.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("element_clicked")
internal data class ElementClickedGoal(
    val value: String
) : Goal()
