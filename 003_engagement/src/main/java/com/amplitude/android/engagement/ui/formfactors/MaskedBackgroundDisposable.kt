/*
 * Compose effect cleanup that, on disposal, tells the nudge view manager to turn off TalkBack
 * masking for the nudge.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.DisposableEffectResult
import com.amplitude.android.engagement.ui.NudgeViewManager

internal class MaskedBackgroundDisposable(
    private val nudgeViewManager: NudgeViewManager
) : DisposableEffectResult {
    override fun dispose() {
        // Resume talkback
        nudgeViewManager.updateTalkBackStateForNudgeMask(false)
    }
}
