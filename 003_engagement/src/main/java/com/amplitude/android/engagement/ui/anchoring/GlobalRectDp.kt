/*
 * Converts a stored global pixel rectangle with the density supplied at call time.
 */
package com.amplitude.android.engagement.ui.anchoring

import android.graphics.Rect
import com.amplitude.android.engagement.util.ContextDensity

internal class GlobalRectDp(
    private val globalRect: Rect,
) : (ContextDensity) -> Rect {
    override fun invoke(contextDensity: ContextDensity): Rect = with(contextDensity) { globalRect.toDp() }
}
