/*
 * Renders the confirmation button that keeps the bug report text and then finishes the close that
 * was interrupted.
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
internal class DebugSheetButtonContent(
    private val bugReportUnsavedState: DebugBugReportUnsavedState,
    private val showDebugMenu: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        // The click lambda is remembered per state and menu pair, so recompositions reuse one
        // handler.
        TextButton(
            onClick = remember(bugReportUnsavedState, showDebugMenu) {
                {
                    bugReportUnsavedState.showCloseForSheetDismiss = false
                    // Unlike discard, the form content stays; only the flag is cleared so the
                    // sheet guard stops blocking the hide.
                    bugReportUnsavedState.hasUnsavedText = false
                    // Runs the deferred action if one was queued, otherwise just closes the menu
                    val next = bugReportUnsavedState.pendingAfterClose
                    // Cleared before running, so an action that queues another close is not undone
                    // here.
                    bugReportUnsavedState.pendingAfterClose = null
                    if (next != null) {
                        next()
                    } else {
                        showDebugMenu.value = false
                    }
                }
            },
            content = { Text("Save and Close") },
        )
    }
}
