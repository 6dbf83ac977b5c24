/*
 * Singleton factory that returns a new ElementTapDetector on every call, so callers never share a
 * detector.
 */
package com.amplitude.android.engagement

import com.amplitude.android.engagement.plugin.ElementTapDetector

internal object ElementTapDetectorFactory : () -> ElementTapDetector {
    override fun invoke(): ElementTapDetector {
        return ElementTapDetector()
    }
}
