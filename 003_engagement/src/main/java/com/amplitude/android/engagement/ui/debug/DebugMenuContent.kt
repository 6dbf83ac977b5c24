/*
 * Composable body that builds the debug menu view and wires its restart, close and reposition
 * callbacks to shared state. Restart and close go through handlers that hold the action back while
 * the bug report has unsaved text. The reposition toggle writes repositionPinsPeriodically and
 * starts or stops the pin timer.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class DebugMenuContent(
    private val owner: DebugOverlayManager,
    private val bugReportUnsavedState: DebugBugReportUnsavedState,
    private val showDebugMenu: MutableState<Boolean>,
    private val repositionPinsPeriodically: MutableState<Boolean>,
    private val manager: DebugOverlayManager,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val onRestart =
            RestartDebugSessionHandler(
                bugReportUnsavedState = bugReportUnsavedState,
                owner = owner,
                showDebugMenu = showDebugMenu,
            )
        // Keying remember on both inputs keeps the same close request across recompositions. A new
        // one is built only when either object changes.
        val onSheetClose =
            remember(bugReportUnsavedState, showDebugMenu) {
                SheetCloseDebugMenuRequest(bugReportUnsavedState, showDebugMenu)
            }
        // Reading repositionPinsPeriodically.value here makes this composable recompose
        // when the toggle changes it.
        DebugMenuView(
            engagement = owner.engagement,
            onRestartDebugSession = onRestart,
            onClose = onSheetClose,
            repositionPeriodically = repositionPinsPeriodically.value,
            onRepositionPeriodicallyChanged =
                PinRepositionToggle(
                    owner = owner,
                    manager = manager,
                    repositionPinsPeriodically = repositionPinsPeriodically,
                ),
        )
    }
}
