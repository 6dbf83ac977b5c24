/*
 * Shows the debug menu by setting the shared showDebugMenu flag to true.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.MutableState

internal class OpenDebugMenuAction(
    private val showDebugMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDebugMenu.value = true
    }
}
