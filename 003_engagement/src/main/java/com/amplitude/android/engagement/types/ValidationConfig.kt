/*
 * Serializable validation settings whose required entry may be omitted, decoding as null.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class ValidationConfig(
    val required: Required? = null,
)
