package com.amplitude.android.internal.mappers

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.ModifierInfo
import androidx.compose.ui.platform.InspectableValue

/**
 * Modifier data wrapper around Jetpack Compose's modifier structures.
 */
internal data class ModifierData(
    val info: ModifierInfo,
    val hashCode: Int,
    val inspectableValue: InspectableValue? = null,
    val graphicsLayerScope: GraphicsLayerScope? = null
)
