/*
 * Shares one PreDrawListener per ViewTreeObserver, registering it when the first queried view
 * attaches and dropping it on detach, so every view under one observer reuses the same per-frame
 * tree scan.
 */
package com.amplitude.android.internal

import android.view.View
import androidx.core.view.doOnAttach
import androidx.core.view.doOnDetach

internal class PreDrawListenerCache {
    private val preDrawListenerMap: MutableMap<Int, PreDrawListener> = mutableMapOf()

    fun tryRemoveViewFromDirtySet(view: View) =
        getPreDrawListener(view).tryRemoveViewFromDirtySet(view)

    fun getPreDrawListener(view: View): PreDrawListener {
        // Listeners are cached per ViewTreeObserver
        val viewTreeObserverHash = view.viewTreeObserver.hashCode()
        // The first view seen for an observer becomes the listener's root view, and later views
        // with the same observer reuse that listener.
        return preDrawListenerMap.getOrPut(viewTreeObserverHash) {
            PreDrawListener(view).also { preDrawListener ->

                fun addPreDrawListener(view: View) =
                    view.viewTreeObserver.addOnPreDrawListener(preDrawListener)

                view.doOnAttach { addPreDrawListener(it) }

                view.doOnDetach {
                    it.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                    // Dropping the cache entry makes the next query build and register a fresh
                    // listener.
                    preDrawListenerMap.remove(viewTreeObserverHash)
                }
            }
        }
    }
}
