/*
 * Suspends for one second, then asks the engagement instance to close the given nudge; cancelling
 * the coroutine during the wait skips the close.
 */
package com.amplitude.android.engagement.ui.formfactors

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.Nudge
import kotlinx.coroutines.delay

/**
 * Waits one second before closing the nudge.
 */
private suspend fun closeNudgeAfterDelay(
    engagement: AmplitudeEngagementImpl,
    nudge: Nudge,
) {
    delay(1000)
    engagement.closeNudge(nudge)
}
