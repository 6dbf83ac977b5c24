package com.amplitude.android.internal.mappers

/**
 * Result of processing a modifier chain for a node.
 *
 * @param modifierDataList List of modifier data extracted from the modifier chain
 * @param modifierMask Optional mask created based on modifier
 * @param label Computed label for the node
 * @param contentAlpha Content alpha value
 * @param scrollX Horizontal scroll amount
 * @param scrollY Vertical scroll amount
 */
internal data class ModifierProcessingResult(
    val modifierDataList: List<ModifierData> = emptyList(),
    val modifierMask: String? = null,
    val label: String,
    val contentAlpha: Float = 1.0f,
    val scrollX: Int = 0,
    val scrollY: Int = 0
)
