/*
 * Holds the theme mode and builds the debug text only when invoked, avoiding string work when
 * unused.
 */
package com.amplitude.android.engagement

import com.amplitude.android.engagement.ui.theme.ThemeMode

/** Lazy debug message for `setThemeMode(themeMode)`. */
internal class SetThemeModeMessage(
    private val themeMode: ThemeMode,
) : () -> String {
    override fun invoke(): String = "AmplitudeEngagement.sdk#setThemeMode(themeMode=$themeMode)"
}
