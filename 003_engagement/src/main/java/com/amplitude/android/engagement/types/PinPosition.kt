package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Side of the anchor a pin is placed on; value is the name the pin positioning script takes.
 */
@Serializable
enum class PinPosition(val value: String) {
    @SerialName("auto") AUTO("auto"),
    @SerialName("top") TOP("top"),
    @SerialName("bottom") BOTTOM("bottom"),
    @SerialName("left") LEFT("left"),
    @SerialName("right") RIGHT("right"),
}
