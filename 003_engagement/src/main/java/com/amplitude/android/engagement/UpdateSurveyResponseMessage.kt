/*
 * Holds a variant id and survey response, producing the debug text only when invoked.
 */
package com.amplitude.android.engagement

import com.amplitude.android.engagement.types.SurveyResponse

/** Lazy debug message for `updateSurveyResponse(variantId, surveyResponse)`. */
internal class UpdateSurveyResponseMessage(
    private val variantId: Int,
    private val surveyResponse: SurveyResponse,
) : () -> String {
    /**
     * The response is formatted through its toString on every invoke; the string is not cached.
     */
    override fun invoke(): String =
        "AmplitudeEngagement.sdk[internal]#updateSurveyResponse(variantId=$variantId, surveyResponse=$surveyResponse)"
}
