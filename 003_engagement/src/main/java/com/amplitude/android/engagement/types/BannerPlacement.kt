/*
 * Chooses how a banner is placed, read from the lowercase names "default" and "overlay".
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class BannerPlacement {
    @SerialName("default")
    DEFAULT,

    @SerialName("overlay")
    OVERLAY,
}
