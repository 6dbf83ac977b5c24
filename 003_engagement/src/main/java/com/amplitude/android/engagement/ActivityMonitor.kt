package com.amplitude.android.engagement

import android.app.Activity

/**
 * ActivityMonitor is an interface that provides a way to register a callback to be
 * notified when the current activity changes.
 */
internal interface ActivityMonitor {
    fun unsubscribe(listener: ActivityMonitorListener)
    fun subscribe(listener: ActivityMonitorListener)
    /**
     * Nullable, so callers must handle the case where no activity is current.
     */
    fun getActivity(): Activity?
}

/**
 * Told when another activity becomes the resumed one.
 */
internal interface ActivityMonitorListener {
    fun onActivityChanged(activity: Activity)
}
