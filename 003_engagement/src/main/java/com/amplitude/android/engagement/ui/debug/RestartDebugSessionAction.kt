/*
 * Hides the debug menu, then restarts the debug session if shouldRestart is true or stops it
 * otherwise. RestartDebugSessionHandler stores it as a pending action.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.MutableState

internal class RestartDebugSessionAction(
    private val shouldRestart: Boolean,
    private val owner: DebugOverlayManager,
    private val showDebugMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDebugMenu.value = false
        if (shouldRestart) {
            owner.engagement.restartDebugSession()
        } else {
            owner.engagement.stopDebugSession()
        }
    }
}
