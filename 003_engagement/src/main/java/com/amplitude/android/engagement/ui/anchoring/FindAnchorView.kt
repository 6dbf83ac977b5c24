package com.amplitude.android.engagement.ui.anchoring

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/**
 * Finds a native Android view in the current activity hierarchy by its tag or content description.
 *
 * First checks the Flutter widget registry, then searches the decor view by tag and
 * walks the full hierarchy.
 */
internal fun Activity.findAnchorView(selector: String): View? {
    if (FlutterElementStore.isActive) {
        // The Flutter element has no native view, so a proxy placed at its rect stands in as the
        // anchor.
        FlutterElementStore.find(selector)?.let { rect ->
            val proxyView =
                View(this).apply {
                    tag = selector
                    // Size is clamped to at least 1x1, so an empty rect still gives a sized proxy.
                    layoutParams =
                        ViewGroup.LayoutParams(
                            rect.width().coerceAtLeast(1),
                            rect.height().coerceAtLeast(1),
                        )
                    x = rect.left.toFloat()
                    y = rect.top.toFloat()
                }
            val contentView = window.decorView.findViewById<ViewGroup>(android.R.id.content)
            // If the content view is missing, the proxy is returned without being attached.
            contentView?.addView(proxyView)
            return proxyView
        }
    }

    // Look up the view by tag first
    val root = window.decorView

    // This matches tags only; content descriptions are checked only by the full walk below.
    root.findViewWithTag<View>(selector)?.let { return it }

    // Walk the full hierarchy checking tag and contentDescription
    return findViewByTagRecursive(root, selector)
}

private fun findViewByTagRecursive(
    view: View,
    tag: String,
): View? {
    // Depth-first in child order, so the first matching view wins.
    if (view.tag == tag || view.contentDescription == tag) {
        return view
    }

    if (view is ViewGroup) {
        for (i in 0 until view.childCount) {
            val result = findViewByTagRecursive(view.getChildAt(i), tag)
            if (result != null) return result
        }
    }

    return null
}
