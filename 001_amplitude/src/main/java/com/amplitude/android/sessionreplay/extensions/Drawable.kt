package com.amplitude.android.sessionreplay.extensions

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.internal.mappers.drawable.GradientDrawableMapper
import com.amplitude.android.internal.mappers.drawable.LayerDrawableMapper
import com.amplitude.android.internal.mappers.drawable.RippleDrawableMapper
import com.amplitude.sessionreplay.transform.util.RectOptions

/**
 * Returns the color used to fill the background represented by this
 * as an integer in the form of `0xAARRGGBB` and `null` in case the
 * color could not be resolved.
 */
internal fun Drawable.getBackgroundArgb(): Int? {
    return when {
        this is ColorDrawable -> color
        // RippleDrawable is a LayerDrawable, so this branch must come before the LayerDrawable
        // one. A ripple with no layers falls through to LayerDrawableMapper.
        this is RippleDrawable && numberOfLayers > 0 -> RippleDrawableMapper.resolve(this)
        // Recurses into the wrapped drawable. Gives null when there is none.
        this is InsetDrawable -> drawable?.getBackgroundArgb()
        this is GradientDrawable -> GradientDrawableMapper.resolve(this)
        this is LayerDrawable -> LayerDrawableMapper.resolve(this)
        else -> null
    }
}

/**
 * Returns the insets of the given drawable, null if invalid drawable
 * @receiver Drawable
 * @return Rect
 */
internal fun Drawable.getInsets(): Rect? =
    when (val drawable = this) {
        is InsetDrawable ->
            Rect().apply {
                // The inner drawable's padding plus the drawable's own insets.
                drawable.getPadding(this)
            }

        is RippleDrawable ->
            Rect().apply {
                drawable.getPadding(this)
            }

        else -> null
    }

internal fun Drawable.ampGetCornerRadii(logger: SessionReplayLogger): RectOptions? =
    when (val drawable = this) {
        is GradientDrawable -> {
            val radii =
                try {
                    // Per-corner radii take precedence. Any failure is logged and falls back to
                    // the single cornerRadius.
                    RectOptions.fromFloatArray(drawable.cornerRadii)
                } catch (ex: Exception) {
                    logger.error("Error getting cornerRadii.")
                    null
                }
            radii ?: run {
                // cornerRadius: The radius in pixels of the corners of the rectangle shape
                val radius = drawable.cornerRadius.toInt()
                // Compares the float, so a radius of 0.5 still yields RectOptions(0, 0, 0, 0).
                if (drawable.cornerRadius > 0) {
                    RectOptions(radius, radius, radius, radius)
                } else {
                    null
                }
            }
        }
        is RippleDrawable ->
            if (drawable.radius == RippleDrawable.RADIUS_AUTO) {
                // A fixed radius of 10 is used for RADIUS_AUTO.
                RectOptions(10, 10, 10, 10)
            } else {
                // A zero radius means no rounding, so null is returned.
                if (drawable.radius != 0) RectOptions(drawable.radius, drawable.radius, drawable.radius, drawable.radius) else null
            }
        else -> null
    }
