/*
 * Serializable sealed base for markers; every subtype must supply its positioning.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
sealed class Marker {
    abstract val positioning: MarkerPositioning
}
