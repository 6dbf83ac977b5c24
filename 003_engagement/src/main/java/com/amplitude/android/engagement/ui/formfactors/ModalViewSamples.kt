/*
 * Provides two ready-made modal nudges for rendering ModalView outside a live session, built from
 * the nudge and step factories with a fixed title, one markdown block and one button.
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
 * second asks for VERTICAL. onClose is a no-op, so these samples never close.
 */
internal object ModalViewSamples {
    // Sample modal content, default layout
    internal val defaultLayout: @Composable () -> Unit = {
        ModalView(
            nudge = NudgeFactory.create(),
            step =
                NudgeStepFactory.createModalStep(
                    title = "Feature Modal",
                    content =
                        listOf<ContentBlock>(
                            ContentFactory.markdown("This is a modal nudge."),
                            ContentFactory.button("Done"),
                        ),
                ),
            onClose = {},
        )
    }

    // Sample modal content, vertical layout
    internal val verticalLayout: @Composable () -> Unit = {
        ModalView(
            nudge = NudgeFactory.create(),
            step =
                NudgeStepFactory.createModalStep(
                    title = "Feature Modal",
                    content =
                        listOf<ContentBlock>(
                            ContentFactory.markdown("This is a modal nudge."),
                            ContentFactory.button("Done"),
                        ),
                    layout = NudgeStepLayout.VERTICAL,
                ),
            onClose = {},
        )
    }
}
