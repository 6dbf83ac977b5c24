/*
 * Compiles the CSS-style value patterns once, on first use of the object, and shares them: pixel
 * lengths, rgb/rgba and relative colors, color-mix with white or black, and var() names.
 */
package com.amplitude.android.engagement.ui.theme

internal object RegexCache {
    /**
     * Anchored at both ends, so "12.5px" matches, while ".5px", "-3px" and "12px " do not.
     */
    val pxRegex = Regex("^\\d+(\\.\\d+)?px$")
    val rgbRelativeRgbRegex = Regex("rgb\\(from rgb\\((\\d+), (\\d+), (\\d+)\\) r g b / (\\.\\d+|\\d+(\\.\\d+)?)\\)")
    val rgbRelativeHexRegex =
        Regex("rgb\\(from #([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8}) r g b / (\\.\\d+|\\d+(\\.\\d+)?)\\)")
    val colorMixRegex =
        Regex("color-mix\\(in srgb, rgba?\\((\\d+), (\\d+), (\\d+)(?:, (\\d+(\\.\\d+)?))?\\) (\\d+)%?, (white|black)\\)")
    val rgbaRegex = Regex("rgba?\\((\\d+), (\\d+), (\\d+)(?:, (\\d+(\\.\\d+)?))?\\)")
    /**
     * Group 1 is the name without its dashes, e.g. "primary-color" from "var(--primary-color)".
     */
    val cssVarRegex = Regex("var\\(--([\\w-]+)\\)")
}
