/*
 * Serializable throttle limit whose max, period and enabled fields all default to null.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class ThrottleLimit(
    val max: Int? = null,
    val period: String? = null,
    val enabled: Boolean? = null,
)
