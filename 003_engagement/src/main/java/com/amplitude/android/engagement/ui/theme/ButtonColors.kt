/*
 * Bundles the background, border, content and shadow colors of one button style.
 */
package com.amplitude.android.engagement.ui.theme

import androidx.compose.ui.graphics.Color

internal data class ButtonColors(
    val background: Color,
    val border: Color,
    val content: Color,
    val shadow: Color,
)
