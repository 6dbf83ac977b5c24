/*
 * Serializable video metadata; type and src have no defaults, so both must be present.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class VideoMeta(
    val type: String,
    val src: String,
)
