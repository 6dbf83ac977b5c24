/*
 * Enumerates five trigger kinds, each mapped to a snake_case serial name in JSON.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SimpleNudgeTriggerType {
    @SerialName("immediately")
    IMMEDIATELY,

    @SerialName("smart_delay")
    SMART_DELAY,

    @SerialName("rage_click")
    RAGE_CLICK,

    @SerialName("user_confusion")
    USER_CONFUSION,

    /**
     * Encoded as the literal string none rather than as null.
     */
    @SerialName("none")
    NONE,
}
