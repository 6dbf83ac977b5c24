/*
 * Lists twelve placements: the four sides, each with start and end variants.
 */
package com.amplitude.android.engagement.ui.formfactors

enum class Placement {
    TOP,
    RIGHT,
    BOTTOM,
    LEFT,
    TOP_START,
    TOP_END,
    RIGHT_START,
    RIGHT_END,
    BOTTOM_START,
    BOTTOM_END,
    LEFT_START,
    LEFT_END;

    companion object {
        fun fromString(str: String): Placement? {
            // Input is lowercased before matching hyphenated names, so "Top-Start" gives
            // TOP_START. Underscored, padded or unknown strings give null.
            return when (str.lowercase()) {
                "top" -> TOP
                "right" -> RIGHT
                "bottom" -> BOTTOM
                "left" -> LEFT
                "top-start" -> TOP_START
                "top-end" -> TOP_END
                "right-start" -> RIGHT_START
                "right-end" -> RIGHT_END
                "bottom-start" -> BOTTOM_START
                "bottom-end" -> BOTTOM_END
                "left-start" -> LEFT_START
                "left-end" -> LEFT_END
                else -> null
            }
        }
    }
}
