/*
 * Enumerates trigger source kinds, each serialized under the lowercase name given by its
 * SerialName.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TriggerSourceType {
    @SerialName("trigger")
    TRIGGER,
    @SerialName("debug")
    DEBUG,
    @SerialName("active")
    ACTIVE
}
