package com.amplitude.sessionreplay.transform.util

data class RectOptions(
    var left: Int,
    var top: Int,
    var right: Int,
    var bottom: Int
) {
    companion object {
        fun fromFloatArray(cornerRadii: FloatArray?): RectOptions? {
            return cornerRadii?.let {
                // Null gives null; takes the x radius of each corner from the eight values (x, y for
                // top-left, top-right, bottom-right, bottom-left), with fractions truncated.
                RectOptions(it[0].toInt(), it[2].toInt(), it[4].toInt(), it[6].toInt())
            }
        }
    }
}
