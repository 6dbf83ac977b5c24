/*
 * Carries a rendering and a duration whose backing fields are marked transient.
 */
package com.amplitude.android.internal

internal data class TransientProps(
  @Transient var bitmapRendering: BitmapRendering? = null,
  @Transient var duration: Long = 0L,
)
