package com.amplitude.android.engagement.ui.formfactors

import android.text.style.URLSpan
import android.view.View

/**
 * [URLSpan] that reports taps to [onLinkTap] before the default link handling.
 */
internal class LinkTapURLSpan(
    url: String,
    private val onLinkTap: (String) -> Unit
) : URLSpan(url) {
    /**
     * Calling the callback first reports the tap before the link opens, and even if opening it
     * throws.
     */
    override fun onClick(widget: View) {
        onLinkTap(url)
        super.onClick(widget)
    }
}
