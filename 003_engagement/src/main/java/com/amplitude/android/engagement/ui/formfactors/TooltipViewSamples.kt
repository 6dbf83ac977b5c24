package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentBlock
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.NudgeStepLayout

@Suppress("ktlint:standard:property-naming")
internal object `ComposableSingletons$TooltipViewKt` {
    // Sample tooltip content with a survey question, default layout
    internal val lambda_1: @Composable () -> Unit = {
        TooltipView(
            nudge = NudgeFactory.create(),
            step =
                NudgeStepFactory.createTooltipStep(
                    title = "Feature Tooltip",
                    content =
                        listOf<ContentBlock>(
                            ContentFactory.markdown("This is a popover nudge."),
                            ContentFactory.surveyText(prompt = "What do you want?"),
                            ContentFactory.button("Done"),
                        ),
                ),
        )
    }

    // Sample tooltip content, vertical layout
    internal val lambda_2: @Composable () -> Unit = {
        TooltipView(
            nudge = NudgeFactory.create(),
            step =
                NudgeStepFactory.createTooltipStep(
                    title = "Feature Tooltip",
                    content =
                        listOf<ContentBlock>(
                            ContentFactory.markdown("This is a popover nudge."),
                            ContentFactory.button("Done"),
                        ),
                    layout = NudgeStepLayout.VERTICAL,
                ),
        )
    }
}
