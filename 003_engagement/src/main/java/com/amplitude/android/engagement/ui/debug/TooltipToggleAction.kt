package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.MutableState

/**
 * Toggles visibility for a debug tooltip.
 *
 * @property showTooltip State backing tooltip visibility.
 */
internal class TooltipToggleAction(
    private val showTooltip: MutableState<Boolean>
) : (() -> Unit) {

    /**
     * Flips tooltip visibility.
     */
    override fun invoke() {
        // Reads the current value and writes its opposite, so two calls restore the original
        // visibility.
        showTooltip.value = !showTooltip.value
    }
}
