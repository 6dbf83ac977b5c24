package com.amplitude.android.engagement.ui.debug

/**
 * Forwards the dismiss callback handed to [triggerNone], if one is set.
 *
 * Holds [onDismiss] explicitly as a constructor dep instead of capturing it via lambda.
 */
internal class NoneDismissAction(
    private val onDismiss: (() -> Unit)?,
) : () -> Unit {
    /**
     * Does nothing when onDismiss is null. The block body always yields Unit.
     */
    override fun invoke() {
        onDismiss?.invoke()
    }
}
