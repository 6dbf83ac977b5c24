/*
 * Defers formatting until invoke, so the activity's toString runs only when the message is
 * actually requested.
 */
package com.amplitude.android.engagement

import android.app.Activity

/** Lazy debug message for `setCurrentActivity(activity)`. */
internal class SetCurrentActivityMessage(
    private val activity: Activity?,
) : () -> String {
    override fun invoke(): String = "AmplitudeEngagement.sdk#setCurrentActivity($activity)"
}
