/*
 * Models a marker that shows an icon; in polymorphic Marker data it carries the serial name
 * "icon", and a missing width decodes as null.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("icon")
public data class IconMarker(
    val icon: IconType,
    override val positioning: MarkerPositioning,
    val width: Int? = null,
) : Marker()
