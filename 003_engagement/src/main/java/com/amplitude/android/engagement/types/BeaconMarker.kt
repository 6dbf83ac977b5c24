/*
 * The beacon kind of Marker holds only its positioning and is serialized under the type name
 * "beacon".
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("beacon")
public data class BeaconMarker(
    override val positioning: MarkerPositioning,
) : Marker()
