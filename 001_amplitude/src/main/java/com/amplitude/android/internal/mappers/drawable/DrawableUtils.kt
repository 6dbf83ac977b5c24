package com.amplitude.android.internal.mappers.drawable

internal object DrawableUtils {
    const val MASK_COLOR: Long = 0x00FFFFFFL
    const val ALPHA_SHIFT_ANDROID: Int = 24
    const val MAX_ALPHA_VALUE: Int = 255

    fun mergeColorAndAlpha(
        color: Int,
        alpha: Int,
    ): Int {
        // Alpha is shifted into the top byte. For example, 0xFF112233 with alpha 128 gives
        // 0x80112233.
        val mask = alpha.toLong() shl ALPHA_SHIFT_ANDROID
        // Masking to the 24 colour bits drops the colour's own alpha and the sign extension that
        // toLong applies to negative colors.
        return ((color.toLong() and MASK_COLOR) or mask).toInt()
    }
}
