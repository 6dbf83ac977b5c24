package com.amplitude.android.internal.mappers

import androidx.compose.ui.node.DrawModifierNode

/**
 * A modifier in the composition list of [CompositionData.nodes], with its optional
 * [DrawModifierNode].
 */
internal data class ModifierNodeData(
    val modifierData: ModifierData,
    val drawModifierNode: DrawModifierNode? = null
)
