package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.MutableState

/**
 * Closes unconditionally; CloseDebugMenuRequest queues it to run after the unsaved-text prompt.
 */
internal class CloseDebugMenuAction(
    private val showDebugMenuDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDebugMenuDelegate.value = false
    }
}
