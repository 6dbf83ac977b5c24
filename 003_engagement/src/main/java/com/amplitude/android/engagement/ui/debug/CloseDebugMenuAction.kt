/*
 * Hides the debug menu by clearing the shared showDebugMenu flag when invoked.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.MutableState

internal class CloseDebugMenuAction(
    private val showDebugMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDebugMenu.value = false
    }
}
