package com.amplitude.android.engagement.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Represents a CSS box shadow with x offset, y offset, blur radius, spread radius, and color
 */
data class CSSShadow(
    val offsetX: Dp = 0.dp,
    val offsetY: Dp = 0.dp,
    val blurRadius: Dp = 0.dp,
    val spreadRadius: Dp = 0.dp,
    val color: Color = Color.Black.copy(alpha = 0.08f)
) {
    companion object {
        /**
         * A shadow with no effect
         */
        val none = CSSShadow(0.dp, 0.dp, 0.dp, 0.dp, Color.Black.copy(alpha = 0.08f))

        /**
         * Creates a default shadow for light theme
         */
        val defaultLight = CSSShadow(0.dp, 1.dp, 3.dp, 0.dp, Color.Black.copy(alpha = 0.08f))

        /**
         * Creates a default shadow for dark theme
         */
        val defaultDark = CSSShadow(0.dp, 1.dp, 3.dp, 0.dp, Color.Black.copy(alpha = 0.08f))

        /**
         * Regular expression to parse CSS shadow values like:
         * "0px 2px 4px 0px #189849" or "0 2px 4px rgba(0,0,0,0.2)"
         */
        private val cssShadowRegex = Regex(
            """(-?\d+(?:\.\d+)?)(px|dp|rem|em)?\s+""" + // x offset
            """(-?\d+(?:\.\d+)?)(px|dp|rem|em)?\s+""" + // y offset
            """(-?\d+(?:\.\d+)?)(px|dp|rem|em)?""" + // blur radius
            """(?:\s+(-?\d+(?:\.\d+)?)(px|dp|rem|em)?)?""" // spread radius (optional)
        )

        /**
         * Creates a CSSShadow from a CSS shadow string
         * @param cssString The CSS box-shadow string (e.g., "0px 2px 4px 0px #189849")
         * @param color Color of the resulting shadow
         */
        fun fromString(cssString: String?, color: Color = Color.Black.copy(alpha = 0.08f)): CSSShadow {
            // Null, blank or "none" in any letter case all give the shared none shadow.
            if (cssString.isNullOrBlank() || cssString.trim().lowercase() == "none") {
                return none
            }

            // find takes the first run of three or four numbers anywhere in the string, so leading
            // or trailing text such as a color is ignored; with fewer than three numbers the
            // result is none.
            val result = cssShadowRegex.find(cssString.trim()) ?: return none

            // Odd groups hold the numbers and even groups the unit suffix. The suffix is discarded
            // and every number is taken as dp, so "0px 2px 4px 0px" gives (0, 2, 4, 0) dp.
            val offsetX = result.groupValues[1].toFloatOrNull() ?: 0f
            val offsetY = result.groupValues[3].toFloatOrNull() ?: 0f
            val blurRadius = result.groupValues[5].toFloatOrNull() ?: 0f
            // When the spread is absent its group is empty, so toFloatOrNull gives null and the
            // spread becomes 0.
            val spreadRadius = result.groupValues[7].toFloatOrNull() ?: 0f

            // A color inside the string is not parsed; the given color is used

            return CSSShadow(
                offsetX = offsetX.dp,
                offsetY = offsetY.dp,
                blurRadius = blurRadius.dp,
                spreadRadius = spreadRadius.dp,
                color = color
            )
        }
    }
}
