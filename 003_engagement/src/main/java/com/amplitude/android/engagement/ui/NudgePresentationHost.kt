package com.amplitude.android.engagement.ui

import com.amplitude.android.engagement.types.SurveyResponse

/**
 * Shared host-owned presentation inputs for nudge rendering.
 */
interface NudgePresentationHost {
    /**
     * Host-owned map keyed by string, open to writes during rendering.
     */
    val surveyResponses: MutableMap<String, SurveyResponse>
}
