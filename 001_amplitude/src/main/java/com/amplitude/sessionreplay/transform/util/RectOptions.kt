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
                // Null gives null; needs four or more entries, with fractions truncated.
                RectOptions(it[0].toInt(), it[1].toInt(), it[2].toInt(), it[3].toInt())
            }
        }
    }
}
