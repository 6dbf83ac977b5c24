/*
 * Provides two ready-made banner nudges for rendering BannerView outside a live session, built
 * from the nudge and step factories with a fixed title, one markdown block and one button.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentBlock
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.NudgeStepLayout

/**
 * The two samples differ only in layout: the first keeps the factory's default layout and the
 * second asks for VERTICAL. onClose is a no-op in both, so the close button and the Done button do
 * nothing here.
 */
internal object BannerViewSamples {
    // Sample banner content, default layout
    internal val defaultLayout: @Composable () -> Unit = {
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
    internal val verticalLayout: @Composable () -> Unit = {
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
