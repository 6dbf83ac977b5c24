package com.amplitude.android.engagement.ui.anchoring

import android.os.Handler
import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.atomic.AtomicInteger

/**
 * [DisposableEffectResult] tied to one anchor tag.
 *
 * On dispose, removes the tag's [AnchorActionRegistry] entry
 * synchronously, then bumps the shared unregister generation and
 * posts a delayed [CardEmbedRegistry.unregisterAnchoredView] on the
 * main thread. The generation comparison inside the runnable lets a
 * later dispose cancel the pending unregister.
 */
class AmplitudeViewDisposable(
    private val tag: String,
    private val unregisterGeneration: AtomicInteger,
    private val mainHandler: Handler,
) : DisposableEffectResult {
    override fun dispose() {
        AnchorActionRegistry.remove(tag)

        // Incrementing before posting makes this the newest generation, so any earlier pending
        // runnable now mismatches and skips its unregister.
        val generationAtDispose = unregisterGeneration.incrementAndGet()
        // The 150 ms delay gives a later dispose a window to supersede this unregister.
        mainHandler.postDelayed(
            DelayedUnregisterRunnable(generationAtDispose, unregisterGeneration, tag),
            150L,
        )
    }
}
