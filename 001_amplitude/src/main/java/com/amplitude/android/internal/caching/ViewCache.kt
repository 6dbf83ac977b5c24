/*
 * Caches bitmap renderings by unique id and maps node instances to those ids. An Android view's
 * cached rendering is reused unless the view is reported dirty or the rendering judges itself
 * stale. Compose renderings are rebuilt when their size or content hash changes. Bitmaps come from
 * a pool sized at a fifth of the JVM's maximum heap. Ids come from NodeIdentityProvider the first
 * time a node's identity hash is seen, and the counter resets once every mapping is removed.
 */
package com.amplitude.android.internal.caching

import android.graphics.Bitmap
import android.view.View

import androidx.collection.LruCache

import com.amplitude.android.internal.AndroidViewBitmapRendering
import com.amplitude.android.internal.BitmapRendering
import com.amplitude.android.internal.ComposeBitmapRendering
import com.amplitude.android.internal.PreDrawListenerCache
import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.internal.mappers.CompositionData
import com.amplitude.android.sessionreplay.Constants
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.android.sessionreplay.extensions.isViewMasked

internal class ViewCache(
  private var privacyConfig: PrivacyConfig,
  val logger: SessionReplayLogger,
) {
  /**
   * Holds at most 1000 renderings, since androidx LruCache's default sizeOf counts each entry as
   * 1.
   */
  private val bitmapRenderingCache = LruCache<Int, BitmapRendering>(1000)

  /**
   * With a 256 MB heap limit this gives 53,687,091 bytes.
   */
  private val bitmapPool by lazy { BitmapPool((Runtime.getRuntime().maxMemory() / 5).toInt()) }

  private val preDrawListenerCache = PreDrawListenerCache()

  private val idMap by lazy { mutableMapOf<Int, Int>() }

  internal fun getAndroidViewBitmapRendering(
    view: View,
    uniqueId: Int,
    maskMode: String? = null,
  ): BitmapRendering {
    val existingBitmapRendering = bitmapRenderingCache.get(uniqueId) as? AndroidViewBitmapRendering
    // The dirty state is queried on every call, before choosing between reuse and rebuild.
    val viewDirty = preDrawListenerCache.tryRemoveViewFromDirtySet(view)

    // A missing entry, an entry of another rendering type (the safe cast yields null) or a stale
    // one leads to a new rendering, which replaces the entry under uniqueId.
    if (existingBitmapRendering == null || existingBitmapRendering.isRenderingStale(viewDirty)) {
      return AndroidViewBitmapRendering(
        view,
        logger,
        bitmapPool,
        privacyConfig.isViewMasked(view, maskMode),
      ).also { rendering -> bitmapRenderingCache.put(uniqueId, rendering) }
    }
    return existingBitmapRendering
  }

  internal fun getComposeBitmapRendering(
    uniqueId: Int,
    compositionData: CompositionData,
    hashChanged: Boolean,
    maskMode: String? = null,
  ): BitmapRendering {
    val existingBitmapRendering = bitmapRenderingCache.get(uniqueId) as? ComposeBitmapRendering

    // Reuse needs a cached Compose rendering whose size still matches and an unchanged hash.
    if (existingBitmapRendering != null &&
      !existingBitmapRendering.sizeChanged(compositionData) &&
      !hashChanged
    ) {
      return existingBitmapRendering
    }

    // A mask or unmask tag overrides the level, as for views; without either, falls back to
    // LIGHT when the config sets no level.
    val maskLevel = when (maskMode) {
      Constants.tagMask -> MaskLevel.CONSERVATIVE
      Constants.tagUnmask -> MaskLevel.LIGHT
      else -> privacyConfig.maskLevel ?: MaskLevel.LIGHT
    }

    return ComposeBitmapRendering(compositionData, maskLevel, logger).also { rendering ->
      bitmapRenderingCache.put(uniqueId, rendering)
    }
  }

  internal fun evictAll() {
    bitmapRenderingCache.evictAll()
  }

  /**
   * Only renderings created afterwards use the new config; cached ones keep their mask decision
   * until they are rebuilt.
   */
  internal fun setPrivacyConfig(privacyConfig: PrivacyConfig) {
    this.privacyConfig = privacyConfig
  }

  /**
   * Keys on System.identityHashCode, so objects that share an identity hash get the same id; the
   * callback runs only when a new id is allocated.
   */
  fun getMappedId(
    node: Any,
    doOnInstanceCreated: ((Int) -> Unit)? = null,
  ) = idMap.getOrPut(System.identityHashCode(node)) {
    val nextIdentifier = NodeIdentityProvider.getNextIdentifier()
    doOnInstanceCreated?.invoke(nextIdentifier)
    nextIdentifier
  }

  fun removeMappedId(node: Any) {
    idMap.remove(System.identityHashCode(node))
    // Because the reset happens only when the map is empty, ids restart at 11 after the last node
    // is removed.
    if (idMap.isEmpty()) NodeIdentityProvider.reset()
  }

  fun getBitmap(width: Int, height: Int): Bitmap {
    return bitmapPool.getBitmap(width, height)
  }

  fun releaseBitmap(bitmap: Bitmap) {
    bitmapPool.releaseBitmap(bitmap)
  }
}
