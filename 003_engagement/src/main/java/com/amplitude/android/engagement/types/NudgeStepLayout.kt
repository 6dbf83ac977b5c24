/*
 * Three layout orientations for nudge steps, each serialized under the lowercase name in its
 * SerialName.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Layout orientation for nudge steps.
 */
@Serializable
enum class NudgeStepLayout {
    @SerialName("classic")
    CLASSIC,
    
    @SerialName("horizontal")
    HORIZONTAL,
    
    @SerialName("vertical")
    VERTICAL
}
