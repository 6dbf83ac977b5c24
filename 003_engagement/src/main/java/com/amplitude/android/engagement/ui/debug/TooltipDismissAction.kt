package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.MutableState

/**
 * Dismisses an open debug tooltip.
 *
 * @property showTooltip State backing tooltip visibility.
 */
internal class TooltipDismissAction(
    private val showTooltip: MutableState<Boolean>
) : (() -> Unit) {

    /**
     * Hides the tooltip when it is currently visible.
     */
    override fun invoke() {
        // Dismissing an already hidden tooltip does nothing; this action never makes it visible.
        if (showTooltip.value) {
            showTooltip.value = false
        }
    }
}
