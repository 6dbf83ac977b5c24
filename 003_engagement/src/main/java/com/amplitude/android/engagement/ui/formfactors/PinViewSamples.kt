/*
 * Provides two ready-made pin nudges for rendering PinView outside a live session. PinView draws
 * nothing until the step's selector matches a view in the current activity.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentBlock
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.NudgeStepLayout

/**
 * The default sample adds a text survey question between the markdown and the button, and the
 * vertical sample drops it and asks for the VERTICAL layout. onClose is a no-op in both, so the
 * Done button never closes these samples.
 */
internal object PinViewSamples {
    // Sample pin content with a survey question, default layout
    internal val defaultLayout: @Composable () -> Unit = {
        PinView(
            nudge = NudgeFactory.create(),
            step =
                NudgeStepFactory.createPinStep(
                    title = "Feature Pin",
                    content =
                        listOf<ContentBlock>(
                            ContentFactory.markdown("This is a popover nudge."),
                            ContentFactory.surveyText(prompt = "What do you want?"),
                            ContentFactory.button("Done"),
                        ),
                ),
            onClose = {},
        )
    }

    // Sample pin content, vertical layout
    internal val verticalLayout: @Composable () -> Unit = {
        PinView(
            nudge = NudgeFactory.create(),
            step =
                NudgeStepFactory.createPinStep(
                    title = "Feature Pin",
                    content =
                        listOf<ContentBlock>(
                            ContentFactory.markdown("This is a popover nudge."),
                            ContentFactory.button("Done"),
                        ),
                    layout = NudgeStepLayout.VERTICAL,
                ),
            onClose = {},
        )
    }
}
