package com.amplitude.android.internal.mappers

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * The Jetpack Compose composition data for a single Jetpack Compose Node.
 */
internal data class CompositionData(
    val nodeName: String,
    val width: Int,
    val height: Int,
    val density: Density,
    val layoutDirection: LayoutDirection,
    val offset: Offset,
    val nodes: List<ModifierNodeData>,
    val contentAlpha: Float
)
