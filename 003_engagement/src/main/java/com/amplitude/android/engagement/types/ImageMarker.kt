/*
 * Image marker with a source, inherited positioning and optional width, serialized under the name
 * "image".
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Width may be omitted and then decodes to null.
 */
@Serializable
@SerialName("image")
data class ImageMarker(
    val source: String,
    override val positioning: MarkerPositioning,
    val width: Int? = null,
) : Marker()
