/*
 * Lists the placements a tooltip can take, each bound by SerialName to a lowercase string.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TooltipPosition {
    @SerialName("left")
    LEFT,

    @SerialName("right")
    RIGHT,

    /**
     * Inline variants use snake_case, so the JSON value differs from the constant name.
     */
    @SerialName("inline_left")
    INLINE_LEFT,

    @SerialName("inline_right")
    INLINE_RIGHT,
}
