package com.amplitude.android.engagement.ui.anchoring

import android.graphics.Rect

/**
 * Global store for Flutter element positions, cached by identifier so the anchoring
 * system can resolve Flutter anchors.
 */
internal object FlutterElementStore {
    data class FlutterElement(
        val identifier: String,
        val rect: Rect,
    )

    private var elements: Map<String, FlutterElement> = emptyMap()

    /** True once [update] has been called, until [deactivate] is called. */
    var isActive: Boolean = false
        private set

    /**
     * Replaces the cached elements with a new list. Entries missing an identifier or a
     * numeric position/size are skipped. If [viewElements] is empty, clears the cache.
     */
    fun update(viewElements: List<Map<String, Any?>>) {
        // Set even when the list is empty or every entry is skipped, so an empty store can still
        // be active.
        isActive = true
        this.elements =
            viewElements.mapNotNull { elem ->
                val id = elem["identifier"] as? String ?: return@mapNotNull null
                // Only Double values are accepted, so an Int position drops the whole entry; toInt
                // truncates, so 10.9 becomes 10.
                val x = (elem["x"] as? Double)?.toInt() ?: return@mapNotNull null
                val y = (elem["y"] as? Double)?.toInt() ?: return@mapNotNull null
                val w = (elem["width"] as? Double)?.toInt() ?: return@mapNotNull null
                val h = (elem["height"] as? Double)?.toInt() ?: return@mapNotNull null
                // Rect takes edges, not sizes: x=10, w=5 gives right=15. If two entries share an
                // identifier, toMap keeps the later one.
                id to FlutterElement(id, Rect(x, y, x + w, y + h))
            }.toMap()
    }

    /** Returns the Rect for a Flutter element by its selector, or null. */
    fun find(selector: String): Rect? = elements[selector]?.rect

    /** Clears all cached elements without deactivating the store. */
    fun clear() {
        elements = emptyMap()
    }

    /** Deactivates the store and clears all elements. */
    fun deactivate() {
        isActive = false
        elements = emptyMap()
    }
}
