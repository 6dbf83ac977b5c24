/*
 * Cancels a pending close by hiding the sheet-dismiss confirmation and dropping any queued
 * follow-up, while leaving the form text as it is.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.Stable

@Stable
internal class DebugCloseSheetAction(
    private val bugReportUnsavedState: DebugBugReportUnsavedState,
) : () -> Unit {
    override fun invoke() {
        bugReportUnsavedState.showCloseForSheetDismiss = false
        bugReportUnsavedState.pendingAfterClose = null
    }
}
