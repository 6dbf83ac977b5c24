/*
 * Compose effect cleanup that calls the given unsubscribe function when the effect is disposed.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.DisposableEffectResult

internal class PinViewSubscriberDisposable(
    private val unsubscribe: () -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        unsubscribe()
    }
}
