/*
 * Wraps the container shape that ButtonTheme provides to buttons.
 */
package com.amplitude.android.engagement.ui.theme

import androidx.compose.ui.graphics.Shape

internal data class ButtonShape(
    val container: Shape,
)
