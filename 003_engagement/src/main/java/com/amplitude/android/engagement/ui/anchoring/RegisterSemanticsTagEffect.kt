/*
 * Effect body that registers the tag's trigger in AnchorActionRegistry when the effect starts.
 */
package com.amplitude.android.engagement.ui.anchoring

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class RegisterSemanticsTagEffect(
    private val tag: String,
    private val onTrigger: () -> Unit,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableEffect: DisposableEffectScope): DisposableEffectResult {
        AnchorActionRegistry.register(tag, onTrigger)

        // Disposing the result removes only that registry entry.
        return SemanticsTagDisposable(tag)
    }
}
