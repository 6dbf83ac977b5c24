/*
 * Defines fixed spacing, text sizes, opaque ARGB colors and button dimensions as read-only
 * constants in one object, with no state or behavior beyond these values.
 */
package com.amplitude.android.engagement.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object DebugTheme {

    val smallGaps = 8.dp
    val mediumGaps = 16.dp
    val fontSizeSmall = 14.sp
    val fontSizeMedium = 16.sp
    val fontSizeLarge = 17.sp
    /**
     * Each color is a 32-bit ARGB literal, and the leading FF makes every one fully opaque.
     */
    val modalBackground = Color(0xFFF4F5F6)
    val rowBackground = Color.White
    /**
     * Same value as monochromeMinus03, but the two are separate fields, so editing one leaves the
     * other unchanged.
     */
    val rowBorder = Color(0xFFDEDFE2)
    val monochromePlus02 = Color(0xFF5A5E68)
    val monochromePlus05 = Color(0xFF1E2024)
    val monochromeBase = Color(0xFF8A8E99)
    val monochromeMinus03 = Color(0xFFDEDFE2)
    val monochromeMinus05 = Color(0xFFFFFFFF)
    val alertNoticeBase = Color(0xFFE77427)
    val alertPositivePlus02 = Color(0xFF0A7640)
    val alertNoticePlus02 = Color(0xFF9D5125)
    val alertNoticeMinus01 = Color(0xFFFADECD)
    val alertNoticeMinus02 = Color(0xFFFDF5F1)
    val alertInformativePlus02 = Color(0xFF0F307B)
    val alertInformativeMinus01 = Color(0xFFD5E9FF)
    val alertInformativeMinus02 = Color(0xFFEBF5FF)
    val alertErrorBase = Color(0xFFD32F2F)
    val analyticsCorePlus05 = Color(0xFF071840)
    val analyticsCorePrimaryBase = Color(0xFF1E61F0)
    val debugButtonSize = 50.dp
    val debugButtonBorderSize = 4.dp
    /**
     * Half of debugButtonSize (50 / 2 = 25); as a corner radius on a 50.dp square, it gives a
     * circle.
     */
    val debugButtonRadius = 25.dp
}
