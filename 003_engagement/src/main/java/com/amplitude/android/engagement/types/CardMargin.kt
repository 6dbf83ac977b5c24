/*
 * Card inset on four sides, each defaulting to zero and serialized through CardMarginSerializer.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable(with = CardMarginSerializer::class)
data class CardMargin(
    val top: Float = 0f,
    val right: Float = 0f,
    val bottom: Float = 0f,
    val left: Float = 0f,
) {
    /**
     * True if any side differs from 0f; -0f equals 0f so it counts as zero, while NaN counts as
     * non-zero.
     */
    val hasNonZeroInsets: Boolean
        get() = top != 0f || right != 0f || bottom != 0f || left != 0f
}
