package com.amplitude.android.engagement.ui.theme

enum class ThemeMode(val mode: String) {
    LIGHT("lightMode"),
    DARK("darkMode"),
    AUTO("auto"),
    ;

    /**
     * AUTO resolves to Theme.light, the same as LIGHT. The render path resolves AUTO to the
     * device's mode before it gets here.
     */
    fun toDefaultTheme(): Theme =
        when (this) {
            DARK -> Theme.dark
            else -> Theme.light
        }

    companion object {
        /**
         * An unknown string falls back to LIGHT instead of throwing.
         */
        fun fromString(mode: String): ThemeMode = entries.find { it.mode == mode } ?: LIGHT
    }
}
