/*
 * Before each draw, records the hash codes of every view in the tree that is currently dirty, so
 * callers can ask whether a given view changed in this frame.
 */
package com.amplitude.android.internal

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.children
import java.lang.ref.WeakReference

internal class PreDrawListener(rootView: View) : ViewTreeObserver.OnPreDrawListener {

    /**
     * Held weakly so the listener does not keep the view hierarchy alive; once the view is
     * collected, onPreDraw records nothing.
     */
    private val rootViewRef = WeakReference(rootView)
    // Hash codes of the views that were dirty before the last draw
    private val dirtySet = mutableSetOf<Int>()

    override fun onPreDraw(): Boolean {
        dirtySet.clear()
        rootViewRef.get()?.let { checkViewTreeForDirtyViewsRecursive(it) }
        return true
    }

    private fun checkViewTreeForDirtyViewsRecursive(view: View) {
        if (view.isDirty) {
            dirtySet += view.hashCode()
        }
        if (view is ViewGroup) {
            view.children.forEach { checkViewTreeForDirtyViewsRecursive(it) }
        }
    }

    fun tryRemoveViewFromDirtySet(view: View): Boolean {
        // Removal means a second query for the same view in one frame returns false.
        return dirtySet.remove(view.hashCode())
    }
}
