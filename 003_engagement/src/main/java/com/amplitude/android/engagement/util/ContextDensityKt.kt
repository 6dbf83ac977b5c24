@file:JvmName("ContextDensityKt")

package com.amplitude.android.engagement.util

import android.content.Context
import android.view.View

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
