/*
 * Serializable boolean value plus an optional message, null when omitted.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class Required(
    val value: Boolean,
    val message: String? = null,
)
