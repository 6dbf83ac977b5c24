/*
 * Handles the menu's restart or stop request. With unsaved bug report text, it stores a
 * RestartDebugSessionAction carrying the same flag as pendingAfterClose and raises
 * showCloseForSheetDismiss. Otherwise it hides the menu and acts at once.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.MutableState

internal class RestartDebugSessionHandler(
    private val bugReportUnsavedState: DebugBugReportUnsavedState,
    private val owner: DebugOverlayManager,
    private val showDebugMenu: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(shouldRestart: Boolean) {
        if (bugReportUnsavedState.hasUnsavedText) {
            bugReportUnsavedState.pendingAfterClose =
                RestartDebugSessionAction(shouldRestart, owner, showDebugMenu)
            bugReportUnsavedState.showCloseForSheetDismiss = true
        } else {
            showDebugMenu.value = false
            // For example, true restarts the debug session and false stops it.
            if (shouldRestart) {
                owner.engagement.restartDebugSession()
            } else {
                owner.engagement.stopDebugSession()
            }
        }
    }
}
