package com.amplitude.android.sessionreplay.compose

import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.layout.LayoutInfo
import java.lang.ref.WeakReference

/**
 * Holds compose node data.
 * @property modifierHashCodes hash codes of modifiers.
 * @property childrenRef weak reference to children [LayoutInfo].
 */
internal data class ComposeNodeData(
    val modifierHashCodes: List<Int>,
    val childrenRef: WeakReference<MutableVector<LayoutInfo>>,
)
