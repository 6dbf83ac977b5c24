/*
 * Renders a single step of a nudge by choosing a composable from that step's form factor. The step
 * is looked up by index first. The result is then wrapped in NudgeTheme, using whatever LocalTheme
 * currently provides, and in SurveyResponseState, both of which are given the same nudge and
 * stepIndex. Finally, a `when` on the form factor picks which view to compose.
 */
package com.amplitude.android.engagement.ui

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.BannerFormFactor
import com.amplitude.android.engagement.types.CardFormFactor
import com.amplitude.android.engagement.types.ModalFormFactor
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.PinFormFactor
import com.amplitude.android.engagement.types.PopoverFormFactor
import com.amplitude.android.engagement.types.TooltipFormFactor
import com.amplitude.android.engagement.ui.formfactors.BannerView
import com.amplitude.android.engagement.ui.formfactors.CardView
import com.amplitude.android.engagement.ui.formfactors.ModalView
import com.amplitude.android.engagement.ui.formfactors.PinView
import com.amplitude.android.engagement.ui.formfactors.PopoverView
import com.amplitude.android.engagement.ui.formfactors.TooltipView
import com.amplitude.android.engagement.ui.state.SurveyResponseState
import com.amplitude.android.engagement.ui.theme.LocalTheme
import com.amplitude.android.engagement.ui.theme.NudgeTheme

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
    // getOrNull returns null for a negative index or one at or past steps.size. For example,
    // stepIndex 3 on a three-step nudge gives null, so nothing is drawn instead of an exception
    // being thrown.
    val step = nudge.steps.getOrNull(stepIndex)

    // Every form factor view below is composed inside this theme.
    NudgeTheme(theme = LocalTheme.current) {
    SurveyResponseState(nudge, stepIndex) {
        // When step is null, both wrappers still compose, but their content is empty.
        step?.let {
            // This is a `when` statement, so a form factor that matches none of these branches
            // draws nothing.
            when (it.formFactor) {
                is ModalFormFactor -> {
                    // The modal, popover, banner, pin and card branches all forward the caller's
                    // onClose unchanged, along with nudge, step and stepIndex.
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
                    BannerView(
                        nudge = nudge,
                        step = step,
                        stepIndex = stepIndex,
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
                    // TooltipView is not passed onClose, so this branch never invokes onClose.
                    TooltipView(
                        nudge = nudge,
                        step = step,
                        stepIndex = stepIndex
                    )
                }
                is CardFormFactor -> {
                    CardView(
                        nudge = nudge,
                        step = step,
                        stepIndex = stepIndex,
                        onClose = onClose
                    )
                }
            }
        }
    }
    }
}
