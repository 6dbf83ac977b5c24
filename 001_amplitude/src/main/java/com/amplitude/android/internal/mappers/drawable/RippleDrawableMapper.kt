package com.amplitude.android.internal.mappers.drawable

import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.os.Build.VERSION_CODES
import com.amplitude.android.sessionreplay.extensions.getBackgroundArgb

  // from sdk 21+
  internal object RippleDrawableMapper {
    internal fun resolve(rippleDrawable: RippleDrawable): Int? {
      // This is -1 when no layer has the id or below M, so then no layer is skipped.
      val maskIndex = getMaskLayerIndex(rippleDrawable)
      val layerCount = rippleDrawable.numberOfLayers

      for (i in 0 until layerCount) {
        // because a ripple can hold X layers, and the first is always the background
        // we should skip reading layers that are marked as mask = true
        if (maskIndex != null && i == maskIndex) {
          continue
        }

            val layerDrawable = rippleDrawable.getDrawable(i)
            layerDrawable.getBackgroundArgb()?.let {
                return it
            }
        }

        return null
    }

    private fun getMaskLayerIndex(rippleDrawable: RippleDrawable): Int? {
        return if (Build.VERSION.SDK_INT >= VERSION_CODES.M) {
            // findIndexByLayerId returns -1 when no layer carries this id.
            rippleDrawable.findIndexByLayerId(android.R.id.mask)
        } else {
            // >= VERSION_CODES.LOLLIPOP
            -1
        }
    }
}
