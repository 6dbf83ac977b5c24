/*
 * Places one nudge card at one of nine positions on the full screen, inset by the safe padding.
 * There is no scrim, so the rest of the screen stays usable.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.PopoverFormFactor
import com.amplitude.android.engagement.types.PopoverPosition
import com.amplitude.android.engagement.ui.theme.NudgeTheme

/**
 * A card at one of nine screen positions, with no scrim: the rest of the screen stays usable.
 */
@Composable
internal fun PopoverView(
    nudge: Nudge,
    step: NudgeStep,
    stepIndex: Int = 0,
    onClose: () -> Unit,
) {
    // The when covers all nine positions and needs no else branch. LEFT and RIGHT map to Start and
    // End, which swap sides in right-to-left layouts.
    val alignment = when ((step.formFactor as PopoverFormFactor).position) {
        PopoverPosition.TOP_LEFT -> Alignment.TopStart
        PopoverPosition.TOP_CENTER -> Alignment.TopCenter
        PopoverPosition.TOP_RIGHT -> Alignment.TopEnd
        PopoverPosition.LEFT_CENTER -> Alignment.CenterStart
        PopoverPosition.CENTER -> Alignment.Center
        PopoverPosition.RIGHT_CENTER -> Alignment.CenterEnd
        PopoverPosition.BOTTOM_LEFT -> Alignment.BottomStart
        PopoverPosition.BOTTOM_CENTER -> Alignment.BottomCenter
        PopoverPosition.BOTTOM_RIGHT -> Alignment.BottomEnd
    }
    // Popovers use the theme's popover height cap, the same cap that pins use.
    Box(Modifier.fillMaxSize().padding(rememberSafePadding()), contentAlignment = alignment) {
        NudgeCard(nudge, step, stepIndex, onClose, maxHeight = NudgeTheme.theme.popoverMaxHeight)
    }
}
