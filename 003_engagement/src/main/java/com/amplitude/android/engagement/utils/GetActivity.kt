package com.amplitude.android.engagement.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * Returns the activity associated with the context, if this is applicable.
 *
 * Walks up the chain of wrapped base contexts until an activity is found.
 *
 * @return The activity or null if there isn't any.
 */
internal fun getActivity(context: Context?): Activity? {
    if (context == null) {
        return null
    }
    // An Activity is itself a ContextWrapper, so it is checked inside this branch. A non-wrapper
    // context ends the walk with null.
    if (context is ContextWrapper) {
        return if (context is Activity) {
            context
        } else {
            getActivity(context.baseContext)
        }
    }
    return null
}
