package com.amplitude.android.engagement.ui.debug

/**
 * Forwards a pin-reposition-toggle change to [onPinRepositionToggleChanged], if one is set.
 *
 * Holds [onPinRepositionToggleChanged] as a constructor dep instead of capturing it via lambda.
 */
internal class PinRepositionToggleAction(
    private val onPinRepositionToggleChanged: ((Boolean) -> Unit)?,
) : (Boolean) -> Unit {
    /**
     * Drops the change when no listener is set. This class does not store the toggle state.
     */
    override fun invoke(enabled: Boolean) {
        onPinRepositionToggleChanged?.invoke(enabled)
    }
}
