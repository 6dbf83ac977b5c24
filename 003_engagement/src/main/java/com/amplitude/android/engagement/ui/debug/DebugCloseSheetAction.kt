package com.amplitude.android.engagement.ui.debug

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Stable

@Suppress("FunctionName")
@Stable
@OptIn(ExperimentalMaterial3Api::class)
internal class DebugCloseSheetAction(
    private val bugReportUnsavedState: DebugBugReportUnsavedState,
) : () -> Unit {
    /**
     * Dismisses the confirmation prompt and drops any queued action, so nothing runs after this
     * close. hasUnsavedText is left unchanged.
     */
    override fun invoke() {
        bugReportUnsavedState.showCloseForSheetDismiss = false
        bugReportUnsavedState.pendingAfterClose = null
    }
}
