/*
 * Hands out increasing integer ids from a shared atomic counter; the first id after startup or
 * after a reset is 11.
 */
package com.amplitude.android.internal.caching

import androidx.annotation.VisibleForTesting

import java.util.concurrent.atomic.AtomicInteger

internal object NodeIdentityProvider {
  private const val BASE_ID = 10

  @VisibleForTesting
  internal val identifier by lazy { AtomicInteger(BASE_ID) }

  fun getNextIdentifier() = identifier.incrementAndGet()

  fun reset() {
    identifier.set(BASE_ID)
  }
}
