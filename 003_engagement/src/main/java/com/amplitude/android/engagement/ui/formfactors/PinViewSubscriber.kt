/*
 * A callback that, on each invocation, logs the nudge variant and step title at debug level and
 * restarts the selector-based search for the pin's target, passing along the shared targetRect
 * state.
 */
package com.amplitude.android.engagement.ui.formfactors

import android.graphics.Rect
import androidx.compose.runtime.MutableState
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.ui.NudgeViewManager
import kotlinx.coroutines.CoroutineScope

/**
 * Logs the repositioning and searches for the target location of the pin again.
 */
internal class PinViewSubscriber(
    private val nudge: Nudge,
    private val step: NudgeStep,
    private val coroutineScope: CoroutineScope,
    private val selector: String,
    private val nudgeViewManager: NudgeViewManager,
    private val targetRect: MutableState<Rect?>
) : () -> Unit {

    override fun invoke() {
        AmplitudeEngagementImpl.logger.debug("Repositioning Nudge ${nudge.variantId} for step: ${step.title}")

        // Every invocation passes the same scope, selector and state, so repeated calls feed a
        // single targetRect.
        searchForTargetRectBySelector(
            coroutineScope = coroutineScope,
            selector = selector,
            nudgeViewManager = nudgeViewManager,
            targetRect = targetRect
        )
    }
}
