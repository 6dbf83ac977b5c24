package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * Only src is required; missing optional fields decode to null. A link action makes the image tappable.
 */
@Serializable
data class ImageMeta(
    val src: String,
    val filename: String? = null,
    val size: String? = null,
    val style: ImageStyle? = null,
    val action: Action? = null,
)
