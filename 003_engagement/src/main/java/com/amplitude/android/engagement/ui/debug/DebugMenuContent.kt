package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class DebugMenuContent(
    private val owner: DebugOverlayManager,
    private val bugReportUnsavedState: DebugBugReportUnsavedState,
    private val showDebugMenuDelegate: MutableState<Boolean>,
    private val repositionPinsPeriodicallyDelegate: MutableState<Boolean>,
    private val manager: DebugOverlayManager,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val engagementImpl = owner.engagement
        // A new handler is built on every recomposition; it keeps no state of its own, so nothing
        // is lost.
        val onRestart =
            RestartDebugSessionHandler(
                bugReportUnsavedState = bugReportUnsavedState,
                owner = owner,
                showDebugMenuDelegate = showDebugMenuDelegate,
            )
        // Remembered so the same onClose instance survives recomposition until either input
        // changes.
        val onSheetClose =
            remember(bugReportUnsavedState, showDebugMenuDelegate) {
                SheetCloseDebugMenuRequest(bugReportUnsavedState, showDebugMenuDelegate)
            }
        // Reading repositionPinsPeriodicallyDelegate.value here makes this composable recompose
        // when the toggle changes it.
        DebugMenuView(
            engagement = engagementImpl,
            onRestartDebugSession = onRestart,
            onClose = onSheetClose,
            repositionPeriodically = repositionPinsPeriodicallyDelegate.value,
            onRepositionPeriodicallyChanged =
                PinRepositionToggle(
                    owner = owner,
                    manager = manager,
                    repositionPinsPeriodicallyDelegate = repositionPinsPeriodicallyDelegate,
                ),
        )
    }
}
