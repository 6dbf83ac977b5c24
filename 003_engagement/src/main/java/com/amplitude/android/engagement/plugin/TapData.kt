package com.amplitude.android.engagement.plugin

/**
 * Data class for tap information
 */
internal data class TapData(
    val time: Long,
    val x: Float,
    val y: Float
)
