package com.amplitude.android.internal.mappers.drawable

import android.graphics.drawable.LayerDrawable
import com.amplitude.android.sessionreplay.extensions.getBackgroundArgb

internal object LayerDrawableMapper {
    internal fun resolve(layerDrawable: LayerDrawable): Int? {
        val layerCount = layerDrawable.numberOfLayers
        // Layers are read in index order and the first resolvable one wins. Zero layers gives
        // null.
        for (i in 0 until layerCount) {
            val layer = layerDrawable.getDrawable(i)
            layer.getBackgroundArgb()?.let {
                // getting the first drawable we can resolve
                // - if the layer not have color - some drawables may return Transparent
                // - if we fail to resolve the drawable's color - it returns null
                return it
            }
        }
        return null
    }
}
