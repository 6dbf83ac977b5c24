/*
 * Hides the debug menu by setting showDebugMenu to false; SheetCloseDebugMenuRequest queues it.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.MutableState

internal class SheetCloseDebugMenuAction(
    private val showDebugMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDebugMenu.value = false
    }
}
