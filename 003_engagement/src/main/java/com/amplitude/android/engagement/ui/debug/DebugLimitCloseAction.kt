package com.amplitude.android.engagement.ui.debug

/**
 * Forwards the limit view's close event as `onClose(true)`.
 *
 * Captures [onClose] explicitly as a constructor dep instead of capturing it via lambda.
 */
internal class DebugLimitCloseAction(
    private val onClose: (Boolean) -> Unit,
) : () -> Unit {
    /**
     * Always passes true, so this path never reports a false close.
     */
    override fun invoke() = onClose(true)
}
