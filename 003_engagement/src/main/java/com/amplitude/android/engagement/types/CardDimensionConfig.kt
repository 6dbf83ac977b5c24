/*
 * Pairs a sizing mode with an optional number that is null when the JSON omits it.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class CardDimensionConfig(
    val type: CardDimensionType,
    val value: Float? = null,
)
