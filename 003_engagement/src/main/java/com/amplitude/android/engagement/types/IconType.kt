/*
 * Lists the icons a marker can show, each tied to the camelCase string used in serialized data.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class IconType {
    /**
     * The SerialName strings, not the constant names, must match input; an unknown string fails
     * decoding by default.
     */
    @SerialName("helpCircle") HELP_CIRCLE,
    @SerialName("helpSquare") HELP_SQUARE,
    @SerialName("infoCircle") INFO_CIRCLE,
    @SerialName("bookClosed") BOOK_CLOSED,
    @SerialName("lightBulb") LIGHT_BULB,
    @SerialName("lightning") LIGHTNING,
}
