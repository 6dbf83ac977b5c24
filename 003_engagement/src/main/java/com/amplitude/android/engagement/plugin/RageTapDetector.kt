package com.amplitude.android.engagement.plugin

import android.os.Handler
import android.os.Looper

/**
 * Detector for rage tap events
 */
internal class RageTapDetector {

    companion object {
        private const val TAP_TIMEOUT_MS = 1000L
        private const val TAP_RANGE_THRESHOLD = 50f
        private const val TAP_COUNT_THRESHOLD = 4
    }

    var rageTapCallback: ((Int) -> Unit)? = null
    
    private var tapCount = 0
    private var lastTapTime: Long = 0
    private var lastTapX: Float = 0f
    private var lastTapY: Float = 0f
    
    private var timeoutHandler: Handler? = null
    private var timeoutRunnable: Runnable? = null

    /**
     * Handle tap event
     * 
     * @param tapData Tap data
     */
    fun handleTap(tapData: TapData) {
        // Check if this tap is within range of last tap
        val timeSinceLastTap = tapData.time - lastTapTime
        // lastTapTime 0 means no prior tap, so the first tap never resets. A gap over 1000 ms, or
        // more than 50 px from the previous tap (not the first), starts a new sequence.
        if (lastTapTime > 0 && (timeSinceLastTap > TAP_TIMEOUT_MS || !isWithinRange(lastTapX, lastTapY, tapData.x, tapData.y))) {
            // Reset if too much time has passed or taps are too far apart
            resetState()
        }

        // Increment tap count
        tapCount++
        lastTapTime = tapData.time
        lastTapX = tapData.x
        lastTapY = tapData.y

        // Check if we've hit the threshold
        if (tapCount >= TAP_COUNT_THRESHOLD) {
            triggerRageTapEvent()
            resetState()
            return
        }

        // Start or restart timeout timer
        cancelTimeout()
        // Fires after 1000 ms with no further tap. Reaching the threshold returns above, so this
        // mostly just clears a partial sequence.
        timeoutHandler = Handler(Looper.getMainLooper())
        timeoutRunnable = Runnable {
            if (tapCount >= TAP_COUNT_THRESHOLD) {
                triggerRageTapEvent()
            }
            resetState()
        }
        timeoutHandler?.let { handler ->
            timeoutRunnable?.let { handler.postDelayed(it, TAP_TIMEOUT_MS) }
        }
    }

    private fun isWithinRange(x1: Float, y1: Float, x2: Float, y2: Float): Boolean {
        val deltaX = x1 - x2
        val deltaY = y1 - y2
        // Taps at (0,0) and (30,40) are 50 px apart, which still counts as within range.
        val distance = kotlin.math.sqrt(deltaX * deltaX + deltaY * deltaY)
        return distance <= TAP_RANGE_THRESHOLD
    }

    private fun triggerRageTapEvent() {
        val count = tapCount
        rageTapCallback?.let { callback ->
            if (count >= TAP_COUNT_THRESHOLD) {
                callback(count)
            }
        }
    }

    fun resetState() {
        tapCount = 0
        // Zeroing lastTapTime makes the next tap start fresh instead of being compared to stale
        // coordinates.
        lastTapTime = 0
        lastTapX = 0f
        lastTapY = 0f
        cancelTimeout()
    }

    private fun cancelTimeout() {
        timeoutRunnable?.let { timeoutHandler?.removeCallbacks(it) }
        timeoutHandler = null
        timeoutRunnable = null
    }
}
