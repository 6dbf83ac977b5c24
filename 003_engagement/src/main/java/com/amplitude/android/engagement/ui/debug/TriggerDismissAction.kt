package com.amplitude.android.engagement.ui.debug

/**
 * Forwards the dismiss callback handed to [triggerAnalyticsEvent], if one is set.
 *
 * Captures [onDismiss] explicitly as a constructor dep instead of capturing it via lambda.
 */
internal class TriggerDismissAction(
    private val onDismiss: (() -> Unit)?,
) : () -> Unit {
    /**
     * With no callback set, this returns Unit, so the function type still holds.
     */
    override fun invoke() = onDismiss?.invoke() ?: Unit
}
