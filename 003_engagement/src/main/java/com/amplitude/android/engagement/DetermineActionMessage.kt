/*
 * Builds log text for an internal determineAction request from a nudge step, button metadata and
 * an optional survey response, which prints as null when absent; the text is built only when the
 * lambda is invoked.
 */
package com.amplitude.android.engagement

import com.amplitude.android.engagement.types.ButtonMeta
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.SurveyResponse

internal class DetermineActionMessage(
    private val step: NudgeStep,
    private val buttonMeta: ButtonMeta,
    private val surveyResponse: SurveyResponse?,
) : () -> String {
    override fun invoke(): String {
        return "AmplitudeEngagement.sdk[internal]#determineAction(step=$step, buttonMeta=$buttonMeta, surveyResponse=$surveyResponse)"
    }
}
