/*
 * Disposal result that, when disposed, tells the NudgeViewManager to set the TalkBack state for
 * the nudge mask to false.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.DisposableEffectResult

import com.amplitude.android.engagement.ui.NudgeViewManager

internal class TalkBackDisposable(
    private val nudgeViewManager: NudgeViewManager,
) : DisposableEffectResult {
    override fun dispose() {
        nudgeViewManager.updateTalkBackStateForNudgeMask(false)
    }
}
