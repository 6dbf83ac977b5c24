/*
 * Lists the tooltip pointer styles; each constant is read from and written as its lowercase
 * SerialName.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TooltipPointerType {
    @SerialName("none")
    NONE,

    @SerialName("arrow")
    ARROW,
}
