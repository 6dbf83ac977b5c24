package com.amplitude.android.engagement

import kotlinx.serialization.Serializable

/**
 * A message is logged when its level's value is no greater than the current level's value.
 */
@Serializable
enum class AmplitudeLogLevel(val value: Int) {
    NONE(0),
    ERROR(1),
    WARN(2),
    VERBOSE(3),
    DEBUG(4),
}
