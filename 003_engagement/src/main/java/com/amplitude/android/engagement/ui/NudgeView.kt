package com.amplitude.android.engagement.ui

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.BannerFormFactor
import com.amplitude.android.engagement.types.ModalFormFactor
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.PinFormFactor
import com.amplitude.android.engagement.types.PopoverFormFactor
import com.amplitude.android.engagement.types.TooltipFormFactor
import com.amplitude.android.engagement.ui.formfactors.BannerView
import com.amplitude.android.engagement.ui.formfactors.ModalView
import com.amplitude.android.engagement.ui.formfactors.PinView
import com.amplitude.android.engagement.ui.formfactors.PopoverView
import com.amplitude.android.engagement.ui.formfactors.TooltipView
import com.amplitude.android.engagement.ui.state.SurveyResponseState

/**
 * Main nudge view that routes to the appropriate form factor implementation.
 *
 * @param nudge the nudge to display
 * @param stepIndex the step index of the [nudge] to display
 * @param onClose callback invoked when the nudge is dismissed
 */
@Composable
fun NudgeView(
    nudge: Nudge,
    stepIndex: Int = 0,
    onClose: () -> Unit
) {
    // getOrNull turns a negative or too-large stepIndex into null, so nothing renders instead of
    // throwing.
    val step = nudge.steps.getOrNull(stepIndex)

    // This wraps every form factor, so each view composes inside it with the same nudge and
    // stepIndex. It is entered even when step is null.
    SurveyResponseState(nudge, stepIndex) {
        step?.let {
            when (it.formFactor) {
                is ModalFormFactor -> {
                    ModalView(
                        nudge = nudge,
                        step = step,
                        stepIndex = stepIndex,
                        onClose = onClose
                    )
                }
                is PopoverFormFactor -> {
                    PopoverView(
                        nudge = nudge,
                        step = step,
                        stepIndex = stepIndex,
                        onClose = onClose
                    )
                }
                is BannerFormFactor -> {
                    // BannerView is not given stepIndex, unlike the modal, popover and pin views.
                    BannerView(
                        nudge = nudge,
                        step = step,
                        onClose = onClose
                    )
                }
                is PinFormFactor -> {
                    PinView(
                        nudge = nudge,
                        step = step,
                        stepIndex = stepIndex,
                        onClose = onClose
                    )
                }
                is TooltipFormFactor -> {
                    // TooltipView is passed neither stepIndex nor onClose, so this branch never
                    // invokes onClose.
                    TooltipView(
                        nudge = nudge,
                        step = step
                    )
                }
            }
        }
    }
}
