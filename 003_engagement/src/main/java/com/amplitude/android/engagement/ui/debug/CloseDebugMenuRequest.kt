/*
 * Closes the debug menu at once, unless the bug report has unsaved text; then it stores a
 * CloseDebugMenuAction as pendingAfterClose and raises showCloseForSheetDismiss instead.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.MutableState

internal class CloseDebugMenuRequest(
    private val bugReportUnsavedState: DebugBugReportUnsavedState,
    private val showDebugMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (bugReportUnsavedState.hasUnsavedText) {
            bugReportUnsavedState.pendingAfterClose = CloseDebugMenuAction(showDebugMenu)
            bugReportUnsavedState.showCloseForSheetDismiss = true
        } else {
            showDebugMenu.value = false
        }
    }
}
