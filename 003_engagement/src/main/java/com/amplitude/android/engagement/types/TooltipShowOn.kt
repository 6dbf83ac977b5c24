/*
 * Says whether a tooltip appears on hover or on click, matched by lowercase serial names.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TooltipShowOn {
    @SerialName("hover")
    HOVER,

    @SerialName("click")
    CLICK,
}
