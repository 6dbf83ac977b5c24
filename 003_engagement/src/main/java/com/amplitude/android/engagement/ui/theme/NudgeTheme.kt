package com.amplitude.android.engagement.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf

object NudgeTheme {
    /**
     * Can only be read during composition. Returns the nearest value provided for LocalNudgeTheme.
     */
    val theme: Theme
        @Composable
        get() = LocalNudgeTheme.current
}

/**
 * Nudge-level theme override (null: light/dark default); card embeds provide it.
 */
internal val LocalTheme = staticCompositionLocalOf<Theme?> { null }
