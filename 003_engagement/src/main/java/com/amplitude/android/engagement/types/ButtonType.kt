/*
 * Lists the four button kinds a button may take, each read and written under its lowercase serial
 * name.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ButtonType {
    @SerialName("primary")
    PRIMARY,

    @SerialName("secondary")
    SECONDARY,

    @SerialName("snooze")
    SNOOZE,

    @SerialName("tertiary")
    TERTIARY,
}
