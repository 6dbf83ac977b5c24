/*
 * Gives a view the lifecycle, view-model, saved-state and back-press owners it lacks. attach()
 * first calls initRegistry(), which restores the saved-state registry from an empty bundle and
 * then drives the lifecycle to RESUMED. It then calls attachToViewHierarchy(), which fills each
 * missing view-tree owner. For each one it prefers the owner already set on the activity's decor
 * view and falls back to this instance.
 */
package com.amplitude.android.engagement.util

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.findViewTreeOnBackPressedDispatcherOwner
import androidx.activity.setViewTreeOnBackPressedDispatcherOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.amplitude.android.engagement.AmplitudeEngagementImpl

/**
 * A [LifecycleOwner] that handles the lifecycle of a view attached to an activity.
 * Owners already present on the view tree are reused; this instance fills in the missing ones.
 *
 * @param view The view to attach to the view hierarchy.
 * @param activity The activity that the view is attached to.
 */
internal class AmplitudeLifecycleOwner(
    private val view: ViewGroup,
    private val activity: Activity
) : LifecycleOwner,
    ViewModelStoreOwner,
    SavedStateRegistryOwner,
    OnBackPressedDispatcherOwner {

    private val savedStateRegistryController = SavedStateRegistryController.create(this)
    /**
     * Always empty, so the one-time restore starts with no prior entries.
     */
    private val savedState: Bundle = Bundle()
    /**
     * Consulted for owners the activity already publishes, so the view shares them instead of
     * getting separate ones.
     */
    private val decorView = activity.window.decorView

    override val lifecycle: Lifecycle
    override val viewModelStore: ViewModelStore
    override val savedStateRegistry: SavedStateRegistry
        get() = savedStateRegistryController.savedStateRegistry
    override val onBackPressedDispatcher: OnBackPressedDispatcher

    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    init {
        lifecycle = lifecycleRegistry
        // The fallback runnable does nothing, so a back press with no enabled callback has no
        // effect here.
        onBackPressedDispatcher = OnBackPressedDispatcher { }
        viewModelStore = ViewModelStore()
    }

    /**
     * Safe to repeat in practice: the restore and lifecycle events are guarded by isRestored, and
     * owners are only set where none is found.
     */
    fun attach() {
        initRegistry()
        attachToViewHierarchy()
    }

    private fun attachToViewHierarchy() {
        AmplitudeEngagementImpl.logger.debug { "AmplitudeLifecycleOwner#attachToViewHierarchy()" }
        // Each owner is set only when lookup from the view finds none, so an owner on the view or
        // an ancestor is never overwritten.
        if (view.findViewTreeLifecycleOwner() == null) {
            AmplitudeEngagementImpl.logger.debug { "-- setViewTreeLifecycleOwner" }
            // For example, inside a ComponentActivity the decor view usually has an owner, so the
            // view uses it; otherwise this instance's RESUMED registry is used.
            view.setViewTreeLifecycleOwner(decorView.findViewTreeLifecycleOwner() ?: this)
        }
        if (view.findViewTreeViewModelStoreOwner() == null) {
            AmplitudeEngagementImpl.logger.debug { "-- setViewTreeViewModelStoreOwner" }
            view.setViewTreeViewModelStoreOwner(
                decorView.findViewTreeViewModelStoreOwner() ?: this
            )
        }
        if (view.findViewTreeSavedStateRegistryOwner() == null) {
            AmplitudeEngagementImpl.logger.debug { "-- setViewTreeSavedStateRegistryOwner" }
            view.setViewTreeSavedStateRegistryOwner(
                decorView.findViewTreeSavedStateRegistryOwner() ?: this
            )
        }
        if (view.findViewTreeOnBackPressedDispatcherOwner() == null) {
            AmplitudeEngagementImpl.logger.debug { "-- setViewTreeOnBackPressedDispatcherOwner" }
            view.setViewTreeOnBackPressedDispatcherOwner(
                decorView.findViewTreeOnBackPressedDispatcherOwner() ?: this
            )
        }
    }

    private fun initRegistry() {
        AmplitudeEngagementImpl.logger.debug { "AmplitudeLifecycleOwner#initRegistry()" }
        // After the first restore isRestored is true, so ON_CREATE and ON_RESUME are dispatched at
        // most once.
        if (!savedStateRegistry.isRestored) {
            AmplitudeEngagementImpl.logger.debug { "-- restoring saved state registry" }
            // Restore runs before ON_CREATE, while the lifecycle is still in its initial state.
            savedStateRegistryController.performRestore(savedState)
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
            // LifecycleRegistry moves from CREATED through STARTED to RESUMED, so observers also
            // receive ON_START.
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        }
    }
}
