/*
 * Contract for a captured view image: its size and a Base64 encoding of it.
 */
package com.amplitude.android.internal

import com.amplitude.android.internal.caching.ViewCache

internal interface BitmapRendering {
    val width: Int
    val height: Int

    fun getBase64(viewCache: ViewCache, logger: SessionReplayLogger): String?
}
