/*
 * Compose modifier element that creates a MaskNode holding a mode string and, on update, copies
 * the new mode into the existing node; inspectors show it as ampMask.
 */
package com.amplitude.android.sessionreplay.compose

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

internal data class MaskElement(val mode: String) : ModifierNodeElement<MaskNode>() {
    override fun create(): MaskNode = MaskNode(mode)

    override fun update(node: MaskNode) {
        node.mode = mode
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "ampMask"
        value = mode
    }
}
