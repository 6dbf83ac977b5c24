/*
 * Banner edge, top or bottom, matched to the lowercase serialized names.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class BannerPosition {
    @SerialName("top")
    TOP,

    @SerialName("bottom")
    BOTTOM,
}
