package com.amplitude.android.engagement.ui.anchoring

import com.amplitude.android.engagement.ui.cardembed.CardEmbedRegistry
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runnable that unregisters the anchored view from [CardEmbedRegistry] after a delay.
 *
 * Only unregisters if [generationAtDispose] matches [unregisterGeneration],
 * ensuring that a newer dispose cancels this one.
 */
internal class DelayedUnregisterRunnable(
    private val generationAtDispose: Int,
    private val unregisterGeneration: AtomicInteger,
    private val tag: String,
) : Runnable {
    override fun run() {
        // A later dispose bumps the counter, so this stale runnable sees a mismatch and leaves the
        // tag registered.
        if (generationAtDispose == unregisterGeneration.get()) {
            CardEmbedRegistry.unregisterAnchoredView(tag)
        }
    }
}
