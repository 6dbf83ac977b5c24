/*
 * Turns a tap point into the deepest visible view under it in the current activity, and reports
 * that view's String tag through elementTapCallback. handleTap gets the activity from
 * AmplitudeEngagementActivityMonitor, moves to the UI thread, then findViewAt searches down from
 * the window's root view. Only the deepest hit is checked, so a tap on an untagged child of a
 * tagged layout reports nothing. resetState clears the callback.
 */
package com.amplitude.android.engagement.plugin

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.amplitude.android.engagement.AmplitudeEngagementActivityMonitor

/**
 * Detector for element tap events
 */
internal class ElementTapDetector {

    var elementTapCallback: ((String) -> Unit)? = null

    /**
     * Handle tap event
     * 
     * @param tapData Tap data
     */
    fun handleTap(tapData: TapData) {
        // With no current activity the tap is dropped.
        val activity = AmplitudeEngagementActivityMonitor.activity ?: return
        
        // The view tree is read on the UI thread, so the callback runs there too.
        activity.runOnUiThread {
            val decorView = activity.window.decorView
            val rootView = decorView.rootView
            
            // Find tapped element
            val tappedView = findViewAt(rootView, tapData.x.toInt(), tapData.y.toInt())
            
            if (tappedView != null) {
                // Extract element ID from tag
                val elementId = tappedView.tag as? String
                if (elementId != null) {
                    elementTapCallback?.invoke(elementId)
                }
            }
        }
    }

    private fun findViewAt(root: View, x: Int, y: Int): View? {
        val location = Rect()
        val hasVisibleRect = root.getGlobalVisibleRect(location)
        
        // A hidden view, or one not under the point, is skipped along with its whole subtree.
        if (root.visibility != View.VISIBLE || !hasVisibleRect || !location.contains(x, y)) return null
        
        if (root is ViewGroup) {
            // Check children in reverse order (top to bottom)
            for (i in root.childCount - 1 downTo 0) {
                val child = root.getChildAt(i)
                val result = findViewAt(child, x, y)
                if (result != null) {
                    return result
                }
            }
        }
        
        // No child holds the point, so this view is the deepest hit.
        return root
    }

    fun resetState() {
        elementTapCallback = null
    }
}
