/*
 * Wraps the debug sheet body in composition locals so nested composables read the shared
 * unsaved-report and support-overlay state without passing it down.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable

@Suppress("FunctionName")
@Stable
internal class DebugSheetContent(
    private val manager: DebugOverlayManager,
    private val bugReportUnsavedState: DebugBugReportUnsavedState,
    private val overlayManager: DebugOverlayManager,
    private val showDebugMenu: MutableState<Boolean>,
    private val repositionPinsPeriodically: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Descendants of DebugSheetBody read these locals and get the same instances this class
        // holds.
        CompositionLocalProvider(
            LocalDebugBugReportUnsavedState provides bugReportUnsavedState,
            LocalDebugSupportOverlayState provides manager.supportOverlayState,
        ) {
            // The state objects are also passed in directly, and the locals serve deeper
            // composables.
            DebugSheetBody(
                overlayManager = overlayManager,
                bugReportUnsavedState = bugReportUnsavedState,
                showDebugMenu = showDebugMenu,
                repositionPinsPeriodically = repositionPinsPeriodically,
                manager = manager,
            )
        }
    }
}
