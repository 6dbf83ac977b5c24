/*
 * Describes a serializable nudge and adds step helpers that decide whether a survey answer still
 * blocks progress. hasIncompleteRequiredSurveyBlock checks isSurveyResponseRequired, which reads
 * the required flag of the block findSurveyBlock returns, then hands that block's uuid to
 * isIncomplete on the response.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent when deserialized; the others must be present.
 */
@Serializable
data class Nudge(
    val title: String,
    val variantId: Int,
    val steps: List<NudgeStep>,
    val flagKey: String,
    val archived: Boolean? = false,
    val position: NudgePosition? = null,
    val priority: Int? = null,
    val subPriority: Int? = null,
    val showStepCounter: Boolean,
    val stepCounterFormat: StepCounterFormat = StepCounterFormat.NUMERIC,
    val isCarousel: Boolean = false,
    val isDismissible: Boolean,
    val isSnoozable: Boolean,
    val snoozeLabel: String,
    val type: NudgeType,
    val customThemeId: Int? = null,
    val variant: String,
    val lifecycleConfig: NudgeLifecycleConfig? = null,
    @Serializable(with = TriggerConfigSerializer::class)
    val triggerConfig: TriggerConfig? = null,
    val pageTargeting: PageTargetingConfig? = null,
    val temporarilyHideTargeting: PageTargetingConfig? = null,
)

/**
 * Missing validation, a missing required value, or no survey block all end as false through the
 * trailing elvis.
 */
fun NudgeStep.isSurveyResponseRequired(): Boolean =
    when (val block = findSurveyBlock()) {
        is SurveyTextShortBlock -> block.meta.validation?.required?.value
        is SurveyTextBlock -> block.meta.validation?.required?.value
        is SurveyListBlock -> block.meta.validation?.required?.value
        is SurveyRatingBlock -> block.meta.validation?.required?.value
        else -> false
    } ?: false

/**
 * Finds the first survey block in the step's content.
 */
fun NudgeStep.findSurveyBlock(): ContentBlock? =
    this.content.firstOrNull {
        // Only the first matching block counts, so a later survey block in the same step is never
        // checked.
        it is SurveyTextShortBlock ||
            it is SurveyTextBlock ||
            it is SurveyListBlock ||
            it is SurveyRatingBlock
    }

fun NudgeStep.hasIncompleteRequiredSurveyBlock(surveyResponse: SurveyResponse?): Boolean {
    // Returning here skips isIncomplete entirely, even when surveyResponse is null.
    if (!isSurveyResponseRequired()) {
        return false
    }

    val surveyBlockId =
        when (val block = findSurveyBlock()) {
            is SurveyTextBlock -> block.uuid
            is SurveyTextShortBlock -> block.uuid
            is SurveyListBlock -> block.uuid
            is SurveyRatingBlock -> block.uuid
            else -> null
        }

    // Reaching this line means a survey block was found, so surveyBlockId comes from one of the
    // four branches above.
    return surveyResponse.isIncomplete(surveyBlockId)
}
