package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentBlock
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.NudgeStepLayout

@Suppress("ktlint:standard:property-naming")
internal object `ComposableSingletons$BannerViewKt` {
    // Sample banner content, default layout
    internal val lambda_1: @Composable () -> Unit = {
        BannerView(
            nudge = NudgeFactory.create(),
            step =
                NudgeStepFactory.createBannerStep(
                    title = "Feature Banner",
                    content =
                        listOf<ContentBlock>(
                            ContentFactory.markdown("This is a banner nudge."),
                            ContentFactory.button("Done"),
                        ),
                ),
            onClose = {},
        )
    }

    // Sample banner content, vertical layout
    internal val lambda_2: @Composable () -> Unit = {
        BannerView(
            nudge = NudgeFactory.create(),
            step =
                NudgeStepFactory.createBannerStep(
                    title = "Feature Banner",
                    content =
                        listOf<ContentBlock>(
                            ContentFactory.markdown("This is a banner nudge."),
                            ContentFactory.button("Done"),
                        ),
                    layout = NudgeStepLayout.VERTICAL,
                ),
            onClose = {},
        )
    }
}
