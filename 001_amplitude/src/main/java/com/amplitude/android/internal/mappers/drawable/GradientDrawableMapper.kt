/*
 * Resolves one background colour from a GradientDrawable. On API N and later, when gradient
 * colours are set, it uses the first colour. Otherwise it reads the drawable's private fill paint
 * through reflection and scales that paint's alpha by the drawable's alpha. The reflected field is
 * looked up once when the object is first used; if the lookup fails it is null, and the fallback
 * then returns null.
 */
package com.amplitude.android.internal.mappers.drawable

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Build.VERSION_CODES
import androidx.annotation.RequiresApi
import java.lang.reflect.Field

internal object GradientDrawableMapper {
    // private Field from GradientDrawable class
    @SuppressLint("PrivateApi")
    internal val fillPaintField: Field? =
        runCatching {
            // runCatching turns a missing field or a refused access into a null field instead of
            // an exception.
            val field = GradientDrawable::class.java.getDeclaredField("mFillPaint")
            field.apply { isAccessible = true }
        }.getOrNull()

    internal fun resolve(gradientDrawable: GradientDrawable): Int? {
        return if (Build.VERSION.SDK_INT >= VERSION_CODES.N && gradientDrawable.colors != null) {
            getColorFromColors(gradientDrawable)
        } else {
            getColorFromFillPaintField(gradientDrawable)
        }
    }

    @RequiresApi(VERSION_CODES.N)
    private fun getColorFromColors(gradientDrawable: GradientDrawable): Int? {
        val colors = gradientDrawable.colors

        if (colors != null && colors.isNotEmpty()) {
            val firstColor = colors[0]
            // Color.rgb always sets alpha to 255, so the gradient colour's own alpha is dropped:
            // 0x80112233 becomes 0xFF112233.
            return Color.rgb(Color.red(firstColor), Color.green(firstColor), Color.blue(firstColor))
        }

        val colorStateList = gradientDrawable.color
        // A default colour of -1 (opaque white, 0xFFFFFFFF) is treated as unresolved and gives
        // null.
        if (colorStateList != null && colorStateList.defaultColor != -1) {
            return colorStateList.defaultColor
        }

        return null
    }

    private fun getColorFromFillPaintField(gradientDrawable: GradientDrawable): Int? {
        // usually, background drawables are GradientDrawable instances so to get their color we
        // need to rely on the mFillPaint field from it.
        val fillPaint = fillPaintField?.get(gradientDrawable) as? Paint ?: return null

        val fillColorInt = fillPaint.color
        // Integer math scales the paint alpha by the drawable alpha: paint 255 with drawable 128
        // gives 128, and paint 100 with drawable 128 gives 12800 / 255 = 50.
        val fillColorAlpha = fillPaint.alpha * gradientDrawable.alpha / DrawableUtils.MAX_ALPHA_VALUE

        return if (fillColorAlpha == 0) {
            null
        } else {
            DrawableUtils.mergeColorAndAlpha(fillColorInt, fillColorAlpha)
        }
    }
}
