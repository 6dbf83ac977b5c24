/*
 * Video variant of ContentBlock, identified by the serial name video when decoded polymorphically.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("video")
data class VideoBlock(
    val meta: VideoMeta,
) : ContentBlock()
