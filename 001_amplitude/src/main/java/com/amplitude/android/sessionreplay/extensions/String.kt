package com.amplitude.android.sessionreplay.extensions

/**
 * Keeps the length and hides the content, e.g. "abc" becomes "***".
 */
internal fun String.mask(): String = "*".repeat(length)

/**
 * Calculate the byte size of the string
 * @return string byte size or -1 in case of error
 */
internal fun String.byteSize(): Long =
    try {
        // Counts UTF-8 bytes, not chars, e.g. "é" gives 2.
        val localBytes = toByteArray(Charsets.UTF_8)
        localBytes.size.toLong()
    } catch (ex: Throwable) {
        -1
    }

internal fun CharArray.mask(): CharArray {
    // Returns a new array and leaves the receiver unchanged.
    val maskedChars = CharArray(size)
    for (i in maskedChars.indices) {
        maskedChars[i] = '*'
    }
    return maskedChars
}

internal fun CharSequence.mask(): CharSequence = "*".repeat(length)
