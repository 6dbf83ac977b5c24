/*
 * Recycles ARGB_8888 bitmaps grouped by exact width and height. A released bitmap goes into an
 * LruCache, which weighs it by byteCount against maxSize bytes, and into a per-size set of
 * available bitmaps. getBitmap takes one from the matching set or allocates a new one. When the
 * cache drops a bitmap, entryRemoved also takes it out of its size set, so it is no longer handed
 * out. getBitmap and releaseBitmap are synchronized on the pool.
 */
package com.amplitude.android.internal.caching

import android.graphics.Bitmap
import android.util.LruCache

/**
 * A pool that reuses bitmaps.
 *
 * @param maxSize the maximum size of the pool in bytes.
 */
internal class BitmapPool(
  private val maxSize: Int = DEFAULT_MAX_SIZE,
) {
  internal val bitmapCache =
    object : LruCache<Bitmap, Bitmap>(maxSize) {
      override fun sizeOf(
        key: Bitmap,
        value: Bitmap,
      ): Int = value.byteCount

      override fun entryRemoved(
        evicted: Boolean,
        key: Bitmap,
        oldValue: Bitmap,
        newValue: Bitmap?,
      ) {
        // If the entry is being evicted (not replaced), remove it from the available bitmaps
        if (newValue == null) {
          availableBitmapsBySize[sizeKey(key.width, key.height)]?.remove(key)
        }
      }
    }
  internal var availableBitmapsBySize = mutableMapOf<String, MutableSet<Bitmap>>()

  /**
   * For example, sizeKey(320, 240) gives "320-240".
   */
  internal fun sizeKey(
    width: Int,
    height: Int,
  ) = "$width-$height"

  @Synchronized
  internal fun getBitmap(
    width: Int,
    height: Int,
  ): Bitmap {
    val buckedId = sizeKey(width, height)
    val bitmap = availableBitmapsBySize.getOrPut(buckedId) { mutableSetOf() }.firstOrNull()
    if (bitmap != null) {
      // Removing the bitmap from its set keeps it from being handed out to two callers at once.
      availableBitmapsBySize[buckedId]?.remove(bitmap)
    }
    // A newly allocated bitmap enters the pool only when releaseBitmap is called for it.
    return bitmap ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
  }

  @Synchronized
  internal fun releaseBitmap(bitmap: Bitmap) {
    val bucket = sizeKey(bitmap.width, bitmap.height)
    bitmapCache.put(bitmap, bitmap)
    availableBitmapsBySize.getOrPut(bucket) { mutableSetOf() }.add(bitmap)
  }

  companion object {
    const val DEFAULT_MAX_SIZE = 10 * 1024 * 1024 // 10MB
  }
}
