/*
 * Draws a nudge card centred over a half-transparent black scrim that fills the screen. While the
 * modal is in composition, the nudge view manager is told to hide the masked background from
 * TalkBack. Taps on the scrim either close the nudge or are swallowed, depending on the form
 * factor.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import com.amplitude.android.engagement.types.ModalFormFactor
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.ui.LocalNudgeViewManager
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import com.amplitude.android.engagement.ui.theme.safeAreaAwareMaxHeight

/**
 * A centred card over a dimmed screen. Tapping the dimmed area closes the nudge when the form
 * factor allows it; the app behind is hidden from TalkBack while the modal is shown.
 */
@Composable
internal fun ModalView(
    nudge: Nudge,
    step: NudgeStep,
    stepIndex: Int = 0,
    onClose: () -> Unit,
) {
    val nudgeViewManager = LocalNudgeViewManager.current
    val theme = NudgeTheme.theme
    val canClickOutsideToClose = (step.formFactor as ModalFormFactor).canClickOutsideToClose
    // Keyed on Unit, so it runs once when the modal enters composition; the returned result runs
    // when it leaves.
    DisposableEffect(Unit) {
        nudgeViewManager.updateTalkBackStateForNudgeMask(true)
        MaskedBackgroundDisposable(nudgeViewManager)
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            .pointerInput(canClickOutsideToClose, onClose) {
                // Keyed on the flag and the callback, so the tap handler is rebuilt when either
                // changes. The card consumes its own taps, so only taps on the scrim reach this
                // handler.
                detectTapGestures(onTap = if (canClickOutsideToClose) ModalTapToClose(onClose) else ModalNoOpOffsetHandler)
            }
            .padding(rememberSafePadding()),
        contentAlignment = Alignment.Center,
    ) {
        // The theme's modal height cap takes precedence; without it, the activity's safe-area
        // height is used, and with no activity the card has no height cap.
        NudgeCard(
            nudge = nudge,
            step = step,
            stepIndex = stepIndex,
            onClose = onClose,
            maxHeight = theme.modalMaxHeight ?: nudgeViewManager.activity?.safeAreaAwareMaxHeight,
        )
    }
}
