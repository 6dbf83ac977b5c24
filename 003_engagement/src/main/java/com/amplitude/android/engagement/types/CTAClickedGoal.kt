/*
 * Goal subtype serialized under the name cta_clicked; its one field defaults to that same text, so
 * construction needs no argument.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("cta_clicked")
data class CTAClickedGoal(
    val dummy: String = "cta_clicked",
) : Goal()
