/*
 * Wraps image metadata as a content block serialized under the name "image".
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("image")
public data class ImageBlock(
    val meta: ImageMeta,
) : ContentBlock()
