/*
 * Wraps an unsubscribe callback as a Compose DisposableEffectResult, running it when the effect is
 * disposed.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.DisposableEffectResult

internal class TooltipDisposable(private val unsubscribe: () -> Unit) : DisposableEffectResult {
    override fun dispose() {
        unsubscribe()
    }
}
