/*
 * Bundles the fixed inputs for tooltip placement into a no-argument function object, so it can be
 * held as a callback and rerun on demand.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset

import com.amplitude.android.engagement.types.TooltipFormFactor
import com.amplitude.android.engagement.ui.NudgeViewManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches a tooltip repositioning pass in [coroutineScope] each time it is invoked. */
internal class TooltipSubscriber(
    private val coroutineScope: CoroutineScope,
    private val nudgeViewManager: NudgeViewManager,
    private val selector: String,
    private val formFactor: TooltipFormFactor,
    private val markerSize: DpSize,
    private val screenWidth: Int,
    private val screenHeight: Int,
    private val markerPosition: MutableState<IntOffset>,
) : () -> Unit {
    override fun invoke() {
        // Each invocation launches its own coroutine and returns at once, so rapid calls may leave
        // several placement passes running in the scope.
        coroutineScope.launch {
            // Every argument is fixed at construction except markerPosition, a shared MutableState
            // holder rather than a captured offset value.
            positionTooltip(
                nudgeViewManager,
                selector,
                formFactor,
                markerSize,
                screenWidth,
                screenHeight,
                markerPosition,
            )
        }
    }
}
