package com.amplitude.android.engagement.ui.anchoring

import androidx.compose.runtime.DisposableEffectResult

/**
 * [DisposableEffectResult] tied to one anchor tag.
 *
 * Used by [amplitudeViewSemantics]. On dispose, removes the tag's register entry.
 * Unlike the [AmplitudeView] path, there is no delayed [CardEmbedRegistry] unregister:
 * this path only touches [AnchorActionRegistry].
 */
class SemanticsTagDisposable(
    private val tag: String,
) : DisposableEffectResult {
    override fun dispose() {
        // Only the action entry is removed; this call leaves any CardEmbedRegistry anchored view
        // for the tag untouched.
        AnchorActionRegistry.remove(tag)
    }
}
