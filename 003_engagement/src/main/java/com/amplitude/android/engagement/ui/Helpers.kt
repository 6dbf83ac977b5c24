/*
 * Compose and styling helpers: a modifier that adds a chain only when a condition holds, and an
 * image scale parsed from style text.
 */
package com.amplitude.android.engagement.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.amplitude.android.engagement.types.ImageMeta

@Composable
internal fun Modifier.conditional(condition: Boolean, modifier: @Composable Modifier.() -> Modifier) =
    if (condition) {
        // The lambda builds on a fresh Modifier, and the result is appended to this chain.
        then(modifier(Modifier))
    } else {
        this
    }

/**
 * Get image scale from ImageMeta style
 */
internal val ImageMeta.imageScale: Float
    get() {
        val scaleValue = style?.scale?.trim()
        if (scaleValue.isNullOrEmpty()) return 1.0f
        // Support values expressed as percentage like "80%" or decimal like "0.8"
        return when {
            scaleValue.endsWith("%") -> {
                // "80%" gives 0.8; text before the % that is not a number falls back to 1.0.
                val percent = scaleValue.dropLast(1).toFloatOrNull()
                if (percent != null) (percent / 100.0f) else 1.0f
            }
            else -> scaleValue.toFloatOrNull() ?: 1.0f
        }
    }
