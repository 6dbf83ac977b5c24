package com.amplitude.android.engagement.ui.debug

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A support resource entry: an [ImageVector] icon with its tint, a title and a [url].
 */
internal data class SupportResource(
    val icon: ImageVector,
    val iconTint: Color,
    val title: String,
    val url: String,
)
