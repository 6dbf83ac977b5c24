package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * Only src is required; missing optional fields decode to null.
 */
@Serializable
data class ImageMeta(
    val src: String,
    val filename: String? = null,
    val size: String? = null,
    val style: ImageStyle? = null,
)
