package com.amplitude.android.engagement.ui.debug

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember

@Suppress("FunctionName")
@Stable
@OptIn(ExperimentalMaterial3Api::class)
internal class DebugDiscardButtonContent(
    private val bugReportUnsavedState: DebugBugReportUnsavedState,
) {
    @Composable
    fun Content() {
        TextButton(
            onClick = remember(bugReportUnsavedState) {
                {
                    // Only hides the prompt and drops the queued action; showDebugMenu is not
                    // touched here.
                    bugReportUnsavedState.showCloseForSheetDismiss = false
                    bugReportUnsavedState.pendingAfterClose = null
                }
            },
            content = { Text("Discard and Close") },
        )
    }
}
