package com.amplitude.android.engagement.ui.cardembed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue

/**
 * Holds the most recently resolved [CardNudgeContent] per placement anchor and tracks
 * card embed frames that are currently registered.
 */
internal object CardEmbedRegistry {
    /**
     * Compose state that rises by one on every change, so readers recompose even though the anchor
     * set is not observable.
     */
    var revision: Int by mutableIntStateOf(0)
        private set

    private val anchoredViewAnchors: MutableSet<String> = mutableSetOf()
    private val lastPublishedContent = mutableStateMapOf<String, CardNudgeContent>()

    var onFrameRegistered: ((String) -> Unit)? = null

    /**
     * Gates unregister: while this returns true for an anchor that still has published
     * content, [unregisterAnchoredView] keeps the frame registered.
     */
    var isAnchorActivelyRouted: ((String) -> Boolean)? = null

    /**
     * Registering an anchor twice keeps one entry but still notifies and fires the callback again.
     */
    fun registerAnchoredView(anchor: String) {
        anchoredViewAnchors += anchor
        notifyChange()
        onFrameRegistered?.invoke(anchor)
    }

    fun unregisterAnchoredView(anchor: String) {
        // This can return without removing the frame.
        if (shouldSkipUnregister(anchor)) return

        anchoredViewAnchors -= anchor
        notifyChange()
    }

    fun publish(
        anchor: String,
        content: CardNudgeContent?,
    ) {
        // Passing null clears the anchor's cached content.
        if (content != null) {
            lastPublishedContent[anchor] = content
        } else {
            lastPublishedContent.remove(anchor)
        }
        notifyChange()
    }

    fun cachedContent(anchor: String): CardNudgeContent? = lastPublishedContent[anchor]

    fun hasActiveFrame(anchor: String): Boolean = anchor in anchoredViewAnchors

    private fun notifyChange() {
        revision += 1
    }

    private fun shouldSkipUnregister(anchor: String): Boolean {
        // A null callback means unregister is never deferred.
        val routed = isAnchorActivelyRouted?.invoke(anchor) == true
        if (!routed) return false

        // Defer only while content is still cached for this anchor; otherwise
        // unregister normally.
        val hasCachedImpression = lastPublishedContent[anchor] != null
        return hasCachedImpression
    }

    internal fun resetForTests() {
        anchoredViewAnchors.clear()
        lastPublishedContent.clear()
        onFrameRegistered = null
        isAnchorActivelyRouted = null
        revision = 0
    }
}
