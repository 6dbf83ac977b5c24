package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.MutableState

internal class SheetCloseDebugMenuRequest(
    private val bugReportUnsavedState: DebugBugReportUnsavedState,
    private val showDebugMenuDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Unsaved text defers the close behind showCloseForSheetDismiss; otherwise the sheet
        // closes at once.
        if (bugReportUnsavedState.hasUnsavedText) {
            bugReportUnsavedState.pendingAfterClose = SheetCloseDebugMenuAction(showDebugMenuDelegate)
            bugReportUnsavedState.showCloseForSheetDismiss = true
        } else {
            showDebugMenuDelegate.value = false
        }
    }
}
