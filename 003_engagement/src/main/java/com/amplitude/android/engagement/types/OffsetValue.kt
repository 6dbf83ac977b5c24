package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * Offset values for positioning (X, Y coordinates)
 */
@Serializable
public data class OffsetValue(
    val x: String,
    val y: String
)
