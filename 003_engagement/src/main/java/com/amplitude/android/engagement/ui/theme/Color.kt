package com.amplitude.android.engagement.ui.theme

import androidx.compose.ui.graphics.Color

//core
val white = "#FFFFFF".toColor()
/**
 * These top-level values are parsed when the file's class is first loaded, so an invalid literal
 * here would throw at that point.
 */
val transparent = "#FFFFFF".toColor(0f)

//primary
val primary = "#7856FF".toColor()
val secondary = "#7D7C78".toColor()
val secondaryDark = "#A7A7A7".toColor()
val activePrimary = primary.copy(alpha = 0.24f)
val activeBackground = primary.copy(alpha = 0.10f)

//background
val backgroundPrimary = white
val backgroundPrimaryDark = "#1E1E1E".toColor()
val backgroundSecondary = "#F7F7F7".toColor()
val backgroundSecondaryDark = "#0F0F0F".toColor()
val backgroundDisabled = backgroundSecondary
val backgroundDisabledDark = "#0F0F0F".toColor()

//border
val border = "#E2E2E2".toColor()
val borderDark = "#3B3B3B".toColor()
val borderDisabled = "#E8E8E8".toColor()
val borderDisabledDark = "#363636".toColor()

//content
val contentPrimary = "#373530".toColor()
val contentPrimaryDark = white
val contentSecondary = secondary
val contentSecondaryDark = secondaryDark
val contentDisabled = "#C0C0C0".toColor()
val contentDisabledDark = "#565656".toColor()
val contentLink = primary
val contentLinkVisited = "#6045CC".toColor()
val contentHighlight = "#F0E9BB".toColor()
val contentError = "#D32F2F".toColor()

//themed values
val surveyStarColor = "#FFD700".toColor()

/**
 * Converts a hex color string to a Compose Color
 * Supports formats: #RGB, #RGBA, #RRGGBB, #RRGGBBAA
 */
fun String.toColor(): Color {
    // The leading '#' is optional: "7856FF" and "#7856FF" parse the same.
    var colorString = if (this.startsWith("#")) this.substring(1) else this

    // Determine if we have alpha information
    val hasAlpha = colorString.length == 4 || colorString.length == 8

    // Process the color string based on its length
    when (colorString.length) {
        // Each shorthand digit is doubled, so "#F80" gives r=0xFF, g=0x88, b=0x00.
        3, 4 -> { // #RGB or #RGBA
            // Expand shorthand to full form (3->6, 4->8)
            val r = colorString.substring(0, 1).repeat(2).toInt(16)
            val g = colorString.substring(1, 2).repeat(2).toInt(16)
            val b = colorString.substring(2, 3).repeat(2).toInt(16)
            // Without an alpha digit the color is fully opaque (255).
            val a = if (hasAlpha) colorString.substring(3, 4).repeat(2).toInt(16) else 255

            return Color(r, g, b, a)
        }
        6, 8 -> { // #RRGGBB or #RRGGBBAA
            val r = colorString.substring(0, 2).toInt(16)
            val g = colorString.substring(2, 4).toInt(16)
            val b = colorString.substring(4, 6).toInt(16)
            // Alpha comes last (RRGGBBAA), so "#7856FF80" is primary at alpha 0x80 = 128.
            val a = if (hasAlpha) colorString.substring(6, 8).toInt(16) else 255

            return Color(r, g, b, a)
        }
    }

    // Any other length throws here, and non-hex characters make toInt(16) throw
    // NumberFormatException.
    throw IllegalArgumentException("Invalid color format. Use #RGB, #RGBA, #RRGGBB, or #RRGGBBAA.")
}

fun String.toColor(alpha: Float): Color {
    // The given alpha replaces any alpha parsed from the string.
    return this.toColor().copy(alpha = alpha);
}

/**
 * Mixes two colors with the given weight
 * @param color1 The first color
 * @param color2 The second color
 * @param weight A value between 0 and 1 that determines the mix ratio
 * @return A new color that is a mixture of the two colors
 */
fun mixColors(color1: Color, color2: Color, weight: Float): Color {
    // Weight is clamped, so 1 gives color1 and 0 gives color2; 0.25 takes 25% of color1 and 75% of
    // color2 per channel.
    val w = weight.coerceIn(0f, 1f)
    return Color(
        red = (color1.red * w + color2.red * (1 - w)),
        green = (color1.green * w + color2.green * (1 - w)),
        blue = (color1.blue * w + color2.blue * (1 - w)),
        alpha = (color1.alpha * w + color2.alpha * (1 - w))
    )
}
