/*
 * Marker kinds, each read from and written as the lowercase string in its SerialName.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MarkerType {
    @SerialName("beacon")
    BEACON,
    @SerialName("icon")
    ICON,
    @SerialName("image")
    IMAGE
}
