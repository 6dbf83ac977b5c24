/*
 * Wraps a window callback and reports each finger-up touch to tapCallback as TapData, using the
 * current wall-clock time and the event's x and y. Every event, reported or not, is then passed on
 * to the wrapped callback.
 */
package com.amplitude.android.engagement.plugin

import android.view.MotionEvent
import android.view.Window
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.bridge.handlers.WindowCallbackAdapter

/**
 * Window callback adapter for Smart Interactions plugin
 */
internal class SmartInteractionsWindowCallback(
    delegate: Window.Callback,
    private val tapCallback: ((TapData) -> Unit)?
) : WindowCallbackAdapter(delegate) {

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        try {
            // Only ACTION_UP is reported, so a tap is counted when the finger lifts, and this
            // includes the end of a drag.
            if (event != null && event.action == MotionEvent.ACTION_UP) {
                val x = event.x
                val y = event.y
                
                // NaN or infinite coordinates are not reported; a warning is logged instead.
                if (!x.isInfinite() && !x.isNaN() && !y.isInfinite() && !y.isNaN()) {
                    val tapData = TapData(
                        time = System.currentTimeMillis(),
                        x = x,
                        y = y
                    )
                    tapCallback?.invoke(tapData)
                } else {
                    AmplitudeEngagementImpl.logger.warn("Smart Interactions: Invalid tap location detected")
                }
            }
        } catch (e: Exception) {
            // Errors, including any thrown by tapCallback, are logged so that touch dispatch still
            // goes on.
            AmplitudeEngagementImpl.logger.warn("Smart Interactions: Error handling touch event: ${e.message}")
        }
        
        // The delegate gets every event unchanged.
        return super.dispatchTouchEvent(event)
    }
}
