/*
 * Makes a resource name usable in CSS by turning every dot, colon and slash into a dash; null
 * passes through as null.
 */
package com.amplitude.sessionreplay.transform.util

internal class StringUtil {
    companion object {
        private val REPLACE_DOT = Regex("\\.")
        private val REPLACE_COLON = Regex(":")
        private val REPLACE_SLASH = Regex("\\/")
        private val CHAR_DASH = "-"

        /**
         * For example, "com.app:drawable/icon" becomes "com-app-drawable-icon".
         */
        fun getCssSafeResourceName(resourceName: String?): String? {
            return resourceName
                ?.replace(REPLACE_DOT, CHAR_DASH)
                ?.replace(REPLACE_COLON, CHAR_DASH)
                ?.replace(REPLACE_SLASH, CHAR_DASH)
        }
    }
}
