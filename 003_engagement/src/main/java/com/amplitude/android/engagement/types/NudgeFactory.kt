/*
 * Builds Nudge instances with placeholder values, where only variantId and flagKey change from
 * call to call because they are drawn at random. The three preset builders go through create, take
 * their steps from NudgeStepFactory and set the matching NudgeType, so any field they don't pass
 * keeps create's default.
 */
package com.amplitude.android.engagement.types

import kotlin.random.Random

object NudgeFactory {
    /**
     * The default flagKey suffix is drawn from 0 until 1000, so two calls can share a key, while
     * variantId ranges over all Int values, negatives included.
     */
    fun create(
        variantId: Int = Random.nextInt(),
        flagKey: String = "preview-flag-${Random.nextInt(1000)}",
        title: String = "Preview Nudge",
        steps: List<NudgeStep> = listOf(NudgeStepFactory.createModalStep()),
        showStepCounter: Boolean = false,
        isCarousel: Boolean = false,
        isDismissible: Boolean = true,
        isSnoozable: Boolean = false,
        snoozeLabel: String = "Snooze",
        type: NudgeType = NudgeType.TOUR,
        customThemeId: Int? = null,
        variant: String = "control",
    ): Nudge =
        Nudge(
            variantId = variantId,
            flagKey = flagKey,
            title = title,
            steps = steps,
            showStepCounter = showStepCounter,
            isCarousel = isCarousel,
            isDismissible = isDismissible,
            isSnoozable = isSnoozable,
            snoozeLabel = snoozeLabel,
            type = type,
            customThemeId = customThemeId,
            variant = variant,
        )

    /**
     * stepCount goes straight to NudgeStepFactory, and the step counter is shown by default.
     */
    fun createTour(
        title: String = "Product Tour",
        stepCount: Int = 3,
        showStepCounter: Boolean = true,
    ): Nudge =
        create(
            title = title,
            steps = NudgeStepFactory.createTourSteps(stepCount),
            showStepCounter = showStepCounter,
            type = NudgeType.TOUR,
        )

    /**
     * Survey steps take no count, so NudgeStepFactory alone sets how many steps the survey has.
     */
    fun createSurvey(
        title: String = "Customer Survey",
        showStepCounter: Boolean = false,
    ): Nudge =
        create(
            title = title,
            steps = NudgeStepFactory.createSurveySteps(),
            showStepCounter = showStepCounter,
            type = NudgeType.SURVEY,
        )

    /**
     * Unlike createTour, this always turns the step counter on and gives no parameter to turn it
     * off.
     */
    fun createTooltipTour(
        title: String = "Feature Guide",
        stepCount: Int = 3,
    ): Nudge =
        create(
            title = title,
            steps = NudgeStepFactory.createTooltipSteps(stepCount),
            showStepCounter = true,
            type = NudgeType.TOOLTIP,
        )
}
