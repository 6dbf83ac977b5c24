/*
 * Builds content blocks by wrapping a meta object, filled from named arguments, in the matching
 * block class. Defaults let callers build sample content with short calls. The object keeps no
 * state. Random values appear only in the default survey uuids.
 */
package com.amplitude.android.engagement.types

import kotlin.random.Random

object ContentFactory {
    /**
     * With no arguments, yields a block pointing at a fixed placeholder image URL, with filename
     * and size left null.
     */
    fun image(
        src: String = "https://placehold.co/600x400.png",
        filename: String? = null,
        size: String? = null,
    ) = ImageBlock(meta = ImageMeta(src = src, filename = filename, size = size))

    fun markdown(value: String) = MarkdownBlock(meta = MarkdownMeta(value = value))

    /**
     * Every argument accepts null. buttonType is PRIMARY unless the caller passes another value or
     * null.
     */
    fun button(
        label: String? = null,
        buttonType: ButtonType? = ButtonType.PRIMARY,
        action: Action? = null,
    ) =
        ButtonBlock(
            meta = ButtonMeta(label = label, action = action, buttonType = buttonType),
        )

    /**
     * The default uuid appends Random.nextInt(1000), a value from 0 to 999 such as "rating-42", so
     * two defaulted calls can get the same id. defaultAction and defaultActions are stored as
     * separate fields.
     */
    fun surveyRating(
        uuid: String = "rating-${Random.nextInt(1000)}",
        type: SurveyRatingType = SurveyRatingType.STARS,
        lowerLabel: String = "Poor",
        upperLabel: String = "Great",
        options: Int = 5,
        emojis: List<String>? = null,
        validation: ValidationConfig? = null,
        conditionalActions: List<NudgeConditionalAction>? = null,
        defaultAction: Action? = null,
        defaultActions: Action? = null,
    ) =
        SurveyRatingBlock(
            uuid = uuid,
            meta = SurveyRatingMeta(
                type = type,
                lowerLabel = lowerLabel,
                upperLabel = upperLabel,
                options = options,
                emojis = emojis,
                validation = validation,
                conditionalActions = conditionalActions,
                defaultAction = defaultAction,
                defaultActions = defaultActions,
            ),
        )

    /**
     * type only chooses the block class. "short" gives SurveyTextShortBlock, and any other value,
     * the default included, gives SurveyTextBlock. Both share the same meta.
     */
    fun surveyText(
        uuid: String = "text-${Random.nextInt(1000)}",
        prompt: String,
        type: String = "",
        validation: ValidationConfig? = null,
    ): ContentBlock {
        val meta = SurveyTextMeta(prompt = prompt, validation = validation)

        return when (type) {
            "short" -> {
                SurveyTextShortBlock(uuid = uuid, meta = meta)
            }

            else -> {
                SurveyTextBlock(uuid = uuid, meta = meta)
            }
        }
    }

    /**
     * listType and displayType pass through as raw strings, defaulting to "single" and "list".
     */
    fun surveyList(
        uuid: String = "list-${Random.nextInt(1000)}",
        options: List<String>,
        listType: String = "single",
        displayType: String = "list",
        isOrderRandom: Boolean = false,
        otherOption: SurveyListOther? = null,
        validation: ValidationConfig? = null,
        conditionalActions: List<NudgeConditionalAction>? = null,
        defaultAction: Action? = null,
        defaultActions: Action? = null,
    ) =
        SurveyListBlock(
            uuid = uuid,
            meta = SurveyListMeta(
                options = options,
                listType = listType,
                displayType = displayType,
                isOrderRandom = isOrderRandom,
                otherOption = otherOption,
                validation = validation,
                conditionalActions = conditionalActions,
                defaultAction = defaultAction,
                defaultActions = defaultActions,
            ),
        )

    /**
     * Defaults to a url-typed source at a fixed sample video address.
     */
    fun video(
        type: String = "url",
        src: String = "https://storage.googleapis.com/gtv-videos-bucket/sample/ForBiggerMeltdowns.mp4",
    ) = VideoBlock(meta = VideoMeta(type = type, src = src))
}
