/*
 * Pairs a tooltip position with an offset, serialized together as one object.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class MarkerPositioning(
    val position: TooltipPosition,
    val offset: OffsetValue
)
