/*
 * Renders the confirmation button that throws away the unsaved bug report and then finishes the
 * close that was interrupted.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember

@Suppress("FunctionName")
@Stable
internal class DebugDiscardButtonContent(
    private val bugReportUnsavedState: DebugBugReportUnsavedState,
    private val showDebugMenu: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        // The click lambda is remembered per state and menu pair, so recompositions reuse one
        // handler until either object changes.
        TextButton(
            onClick = remember(bugReportUnsavedState, showDebugMenu) {
                {
                    // Drops the form text, then runs the queued action or closes the menu.
                    bugReportUnsavedState.showCloseForSheetDismiss = false
                    bugReportUnsavedState.clearFormContent()
                    // With the flag false, DebugSheetValueGuard lets the next hide of the sheet
                    // through without asking again.
                    bugReportUnsavedState.hasUnsavedText = false
                    // The queued action is read and cleared before it runs, so anything it queues
                    // itself is not wiped afterwards.
                    val next = bugReportUnsavedState.pendingAfterClose
                    bugReportUnsavedState.pendingAfterClose = null
                    if (next != null) {
                        next()
                    } else {
                        // Nothing was queued, so the close came from dismissing the sheet and the
                        // whole menu is hidden.
                        showDebugMenu.value = false
                    }
                }
            },
            content = { Text("Discard and Close") },
        )
    }
}
