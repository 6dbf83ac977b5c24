/*
 * Provides two preview lambdas that render PopoverView with a nudge from NudgeFactory and a
 * popover step from NudgeStepFactory. Both show the same title, a markdown line and a Done button.
 * Only the first adds a free-text survey question, and only the second sets the vertical step
 * layout. Each passes an empty onClose, so closing the popover does nothing.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentBlock
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.NudgeStepLayout

internal object PopoverViewSamples {
    // Sample popover content with a survey question, default layout
    internal val defaultLayout: @Composable () -> Unit = {
        PopoverView(
            nudge = NudgeFactory.create(),
            step =
                NudgeStepFactory.createPopoverStep(
                    title = "Feature Popover",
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

    // Sample popover content, vertical layout
    internal val verticalLayout: @Composable () -> Unit = {
        PopoverView(
            nudge = NudgeFactory.create(),
            step =
                NudgeStepFactory.createPopoverStep(
                    title = "Feature Popover",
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
