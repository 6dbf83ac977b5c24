/*
 * Pointer kind codes. fromValue returns null for any code other than 0, 1 or 2.
 */
package com.amplitude.sessionreplay.transform.rrweb

enum class RRPointerType(val rawValue: Int) {
    Mouse(0), Pen(1), Touch(2);

    companion object {
        fun fromValue(rawValue: Int) = entries.firstOrNull { it.rawValue == rawValue }
    }
}
