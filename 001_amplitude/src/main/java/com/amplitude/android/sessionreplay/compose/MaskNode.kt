/*
 * Modifier node that carries the mask mode, which MaskElement.update overwrites in place.
 */
package com.amplitude.android.sessionreplay.compose

import androidx.compose.ui.Modifier

internal class MaskNode(
    var mode: String,
) : Modifier.Node()
