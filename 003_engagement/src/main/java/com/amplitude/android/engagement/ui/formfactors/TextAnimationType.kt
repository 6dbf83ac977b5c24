package com.amplitude.android.engagement.ui.formfactors

/**
 * Visual intro animation applied once when survey content first appears.
 *
 * - `TYPEWRITER`: characters are revealed one at a time; link spans grow
 *   character-by-character (a partial link's label grows from the left while the
 *   `url` is held fixed — see [TypewriterAnimation]).
 * - `NONE`: full content is rendered immediately; no animation is applied.
 */
enum class TextAnimationType(val value: String) {
    TYPEWRITER("typewriter"),
    NONE("none"),
    ;

    companion object {
        /**
         * Resolve a wire-format string to a [TextAnimationType].
         *
         * Unknown values fall back to [NONE] rather than throwing.
         */
        fun fromString(value: String?): TextAnimationType {
            // Matching is exact and case-sensitive, so null, an unknown value or a differently
            // cased value all yield NONE, and the content shows at once.
            return values().firstOrNull { it.value == value } ?: NONE
        }
    }
}
