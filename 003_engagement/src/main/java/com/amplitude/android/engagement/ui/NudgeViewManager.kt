package com.amplitude.android.engagement.ui

import android.app.Activity
import android.view.ViewGroup
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.amplitude.android.engagement.AmplitudeEngagementImpl

/**
 * Reading this without a provider throws, so composables using it must sit under one.
 */
internal val LocalEngagement = staticCompositionLocalOf<AmplitudeEngagementImpl> {
    error("No AmplitudeEngagement instance provided")
}

internal val LocalNudgeViewManager = staticCompositionLocalOf<NudgeViewManager> {
    error("No NudgeViewManager instance provided")
}

/**
 * Unlike the locals above, a missing provider falls back to a no-op host instead of throwing.
 */
internal val LocalKeyboardRestoreHost: ProvidableCompositionLocal<KeyboardRestoreHost> = staticCompositionLocalOf {
    NoOpKeyboardRestoreHost.value
}

/**
 * Walks up from the activity's content view ([android.R.id.content]) to the
 * topmost ViewGroup in its view hierarchy.
 */
internal fun Activity.findRootViewForActivity(): ViewGroup {
    var view = findViewById<ViewGroup>(android.R.id.content)

    // Stops at the first view whose parent is not a ViewGroup.
    while (view.parent is ViewGroup) {
        view = view.parent as ViewGroup
    }

    return view
}
