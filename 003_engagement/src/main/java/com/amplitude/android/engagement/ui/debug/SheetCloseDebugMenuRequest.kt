/*
 * Close handler passed to the debug menu view. It hides the menu at once, but while the bug report
 * has unsaved text it queues a SheetCloseDebugMenuAction in pendingAfterClose and raises
 * showCloseForSheetDismiss.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.MutableState

internal class SheetCloseDebugMenuRequest(
    private val bugReportUnsavedState: DebugBugReportUnsavedState,
    private val showDebugMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (bugReportUnsavedState.hasUnsavedText) {
            bugReportUnsavedState.pendingAfterClose = SheetCloseDebugMenuAction(showDebugMenu)
            bugReportUnsavedState.showCloseForSheetDismiss = true
        } else {
            showDebugMenu.value = false
        }
    }
}
