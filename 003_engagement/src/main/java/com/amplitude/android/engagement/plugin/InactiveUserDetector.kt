/*
 * Fires inactiveUserCallback when the restart method is not called again within a threshold, but
 * only after a grace period has passed. Building the object posts a main-looper timer that sets
 * isPastGracePeriod after gracePeriodMs. Until that timer fires, restart calls do nothing.
 * resetState cancels both timers and starts a new grace period.
 */
package com.amplitude.android.engagement.plugin

import android.os.Handler
import android.os.Looper

/**
 * Detector for inactive user states
 */
internal class InactiveUserDetector(
    private val gracePeriodMs: Long = 60 * 1000L, // 60 seconds
    private val inactiveUserThresholdMs: Long = 5 * 1000L // 5 seconds
) {

    var inactiveUserCallback: (() -> Unit)? = null
    
    private var gracePeriodHandler: Handler? = null
    private var gracePeriodRunnable: Runnable? = null
    private var inactivityHandler: Handler? = null
    private var inactivityRunnable: Runnable? = null
    
    /**
     * Set only by the grace runnable on the main looper. With the defaults, restart calls in the
     * first 60 seconds are ignored.
     */
    private var isPastGracePeriod = false

    init {
        setupGracePeriod()
    }

    /**
     * Set up grace period timer
     */
    private fun setupGracePeriod() {
        gracePeriodHandler = Handler(Looper.getMainLooper())
        gracePeriodRunnable = Runnable {
            isPastGracePeriod = true
        }
        gracePeriodHandler?.let { handler ->
            gracePeriodRunnable?.let { handler.postDelayed(it, gracePeriodMs) }
        }
    }

    fun startOrRestartInactivityDetector() {
        if (!isPastGracePeriod) {
            return
        }

        // Cancelling first keeps only one inactivity runnable pending. For example, with a 5 s
        // threshold, calls at 0 s and 3 s fire the callback once, at 8 s.
        cancelInactivityTimer()
        
        inactivityHandler = Handler(Looper.getMainLooper())
        inactivityRunnable = Runnable {
            // Runs on the main thread, since the handler uses the main looper.
            inactiveUserCallback?.invoke()
        }
        inactivityHandler?.let { handler ->
            inactivityRunnable?.let { handler.postDelayed(it, inactiveUserThresholdMs) }
        }
    }

    fun resetState() {
        // A new grace period starts, after which inactivity is detected again.
        isPastGracePeriod = false
        cancelInactivityTimer()
        // The old grace runnable is removed before the new one is posted, so it cannot set the
        // flag early in the new period.
        cancelGracePeriodTimer()
        setupGracePeriod()
    }

    private fun cancelInactivityTimer() {
        inactivityRunnable?.let { inactivityHandler?.removeCallbacks(it) }
        inactivityHandler = null
        inactivityRunnable = null
    }

    private fun cancelGracePeriodTimer() {
        gracePeriodRunnable?.let { gracePeriodHandler?.removeCallbacks(it) }
        gracePeriodHandler = null
        gracePeriodRunnable = null
    }
}
