package com.amplitude.android.internal

import android.graphics.Picture
import androidx.compose.ui.geometry.Offset

/**
 * A picture together with the offset at which it is drawn.
 */
data class PictureData(
    val picture: Picture,
    val offset: Offset
)
