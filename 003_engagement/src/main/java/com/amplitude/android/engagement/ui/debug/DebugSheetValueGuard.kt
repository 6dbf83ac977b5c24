package com.amplitude.android.engagement.ui.debug

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.Stable

@Stable
@OptIn(ExperimentalMaterial3Api::class)
internal class DebugSheetValueGuard(
    private val bugReportUnsavedState: DebugBugReportUnsavedState,
) : (SheetValue) -> Boolean {
    // Refuses to hide the sheet while the bug report has unsaved text and asks for confirmation instead
    override fun invoke(value: SheetValue) = if (value == SheetValue.Hidden && bugReportUnsavedState.hasUnsavedText) {
        // Any earlier queued action is dropped, so confirming this prompt only closes the menu.
        bugReportUnsavedState.pendingAfterClose = null
        bugReportUnsavedState.showCloseForSheetDismiss = true
        // Returning false keeps the sheet from hiding.
        false
    } else {
        // Other sheet values, and hiding with no unsaved text, are allowed.
        true
    }
}
