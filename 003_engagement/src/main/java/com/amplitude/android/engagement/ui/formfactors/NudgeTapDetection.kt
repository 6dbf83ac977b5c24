/*
 * Sets up tap handling for a nudge step, calling onClose only for pin form factors that allow
 * closing by clicking outside.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.PinFormFactor

internal suspend fun PointerInputScope.detectNudgeTaps(
    step: NudgeStep,
    onClose: () -> Unit,
) {
    val formFactor = step.formFactor
    // The local val lets the compiler smart-cast to PinFormFactor, so non-pin steps take the no-op
    // branch.
    if (formFactor is PinFormFactor && formFactor.canClickOutsideToClose) {
        detectTapGestures(
            onTap = { onClose() },
        )
    } else {
        // Taps are still consumed, but do nothing
        detectTapGestures(
            onTap = { },
        )
    }
}
