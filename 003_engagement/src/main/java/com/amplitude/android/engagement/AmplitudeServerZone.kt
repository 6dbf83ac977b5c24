package com.amplitude.android.engagement

import kotlinx.serialization.Serializable

/**
 * Server region; EU selects the EU endpoints.
 */
@Serializable
enum class AmplitudeServerZone {
    US,
    EU,
}
