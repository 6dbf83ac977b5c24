package com.amplitude.android.internal.mappers

import android.view.View
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.node.InteroperableComposeUiNode

/**
 * Helper to get interop view from Jetpack Compose's LayoutInfo.
 */
@OptIn(InternalComposeUiApi::class)
internal fun LayoutInfo.getInteropView(): View? =
    (this as? InteroperableComposeUiNode)?.getInteropView()
