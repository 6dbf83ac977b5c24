/*
 * Places one nudge card at the top or bottom of the full screen, inset by the safe padding so it
 * stays clear of the system bars and the keyboard.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.amplitude.android.engagement.types.BannerFormFactor
import com.amplitude.android.engagement.types.BannerPosition
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep

/**
 * A full-width bar at the top or bottom of the screen, laid over the app (both placements).
 */
@Composable
internal fun BannerView(
    nudge: Nudge,
    step: NudgeStep,
    stepIndex: Int = 0,
    onClose: () -> Unit,
) {
    // Casting fails for a step whose form factor is not a banner; any position other than TOP puts
    // the card at the bottom.
    val top = (step.formFactor as BannerFormFactor).position == BannerPosition.TOP
    Box(
        modifier = Modifier.fillMaxSize().padding(rememberSafePadding()),
        contentAlignment = if (top) Alignment.TopCenter else Alignment.BottomCenter,
    ) {
        NudgeCard(nudge, step, stepIndex, onClose)
    }
}
