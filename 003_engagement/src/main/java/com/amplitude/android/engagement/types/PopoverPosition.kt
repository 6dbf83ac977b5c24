package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Anchor position for a popover form factor.
 *
 * 9-position grid hint for where the popover should appear on screen.
 */
@Serializable
public enum class PopoverPosition {
    /**
     * Decoding matches these hyphenated SerialName strings, not constant names or order; changing
     * a string stops existing payloads from decoding.
     */
    @SerialName("top-left") TOP_LEFT,
    @SerialName("top-right") TOP_RIGHT,
    @SerialName("top-center") TOP_CENTER,
    @SerialName("bottom-right") BOTTOM_RIGHT,
    @SerialName("bottom-left") BOTTOM_LEFT,
    @SerialName("bottom-center") BOTTOM_CENTER,
    @SerialName("left-center") LEFT_CENTER,
    @SerialName("right-center") RIGHT_CENTER,
    @SerialName("center") CENTER,
}
