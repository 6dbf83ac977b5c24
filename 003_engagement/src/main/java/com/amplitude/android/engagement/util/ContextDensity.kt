package com.amplitude.android.engagement.util

import android.content.Context
import android.graphics.Rect
import android.util.Size
import android.view.View
import androidx.compose.runtime.Stable
import androidx.core.graphics.Insets
import kotlin.math.roundToInt

/**
 * A [ContextDensity] instance that provides [toPx] and [toDp] functions.
 */
internal interface ContextDensity {
    @Stable
    val density: Float

    @Stable
    fun Int.toPx(): Int = (this * density).roundToInt()

    /**
     * Float division, so 26 px at 2.625 gives 9.9, which rounds to 10. Round trips can drift by
     * one.
     */
    fun Int.toDp(): Int = (this / density).roundToInt()

    fun Insets.toDp(): Insets = Insets.of(
        left.toDp(),
        top.toDp(),
        right.toDp(),
        bottom.toDp()
    )

    /**
     * Each edge rounds on its own, so the converted width may differ by one from the converted
     * width value.
     */
    fun Rect.toDp(): Rect = Rect(
        left.toDp(),
        top.toDp(),
        right.toDp(),
        bottom.toDp()
    )

    fun Size.toDp(): Size = Size(
        width.toDp(),
        height.toDp()
    )

    /**
     * Instance of [ContextDensity] that provides [toPx] and [toDp] functions.
     * This class is responsible for converting [Int] values to pixels and dp.
     * [density] is the pixel density of the screen.
     * @param context the context to get the pixel density from
     */
    class ContextDensityImpl(private val context: Context) : ContextDensity {
        // Read on every access, so it follows the context's current configuration.
        override val density: Float
            get() = context.resources.displayMetrics.density
    }
}

/**
 * Convenience function for applying a block of code that requires a [ContextDensity] instance.
 *
 * @param view A view used to extract a [context]
 * @param densityBlock A block of code that requires a [ContextDensity] instance
 * @return the result of the [densityBlock]
 */
internal fun <R> View.withDensity(densityBlock: ContextDensity.() -> R): R = context.withDensity(
    densityBlock
)

/**
 * Convenience function for applying a block of code that requires a [ContextDensity] instance.
 *
 * @param context A context used to extract a pixel density
 * @param densityBlock A block of code that requires a [ContextDensity] instance
 * @return the result of the [densityBlock]
 */
internal fun <R> Context.withDensity(densityBlock: ContextDensity.() -> R): R =
    ContextDensity.ContextDensityImpl(this).run { densityBlock() }
