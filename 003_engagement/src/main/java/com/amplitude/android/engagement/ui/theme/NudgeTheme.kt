package com.amplitude.android.engagement.ui.theme

import androidx.compose.runtime.Composable

object NudgeTheme {
    /**
     * Can only be read during composition. Returns the nearest value provided for LocalNudgeTheme.
     */
    val theme: Theme
        @Composable
        get() = LocalNudgeTheme.current
}
