package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.MutableState

/**
 * Syncs the manager with the menu flag and resets debug UI state when the menu closes.
 */
internal class DebugMenuCloseAction(
    private val manager: DebugOverlayManager,
    private val prevShowDebugMenu: MutableState<Boolean>,
    private val showDebugMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Reset the support overlay and bug report form once the menu goes from shown to hidden
        if (prevShowDebugMenu.value && !showDebugMenu.value) {
            manager.supportOverlayState.value = DebugSupportOverlay.None
            manager.bugReportState.clearFormContent()
        }
        // Record the current value so the reset above runs once per shown-to-hidden change, not on
        // every call while hidden.
        prevShowDebugMenu.value = showDebugMenu.value
        manager.showMenuState = showDebugMenu.value
    }
}
