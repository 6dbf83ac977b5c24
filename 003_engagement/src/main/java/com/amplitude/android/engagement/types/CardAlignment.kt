/*
 * Card alignment choices, written as lowercase strings by CardAlignmentSerializer rather than as
 * enum names.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable(with = CardAlignmentSerializer::class)
enum class CardAlignment {
    START,
    CENTER,
    END,
}
