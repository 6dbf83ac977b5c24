package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * Abstract survey response
 */
@Serializable(with = SurveyResponseSerializer::class)
sealed class SurveyResponse {
    /**
     * Emoji responses report "number" here, so type identifies the data kind rather than the
     * question style.
     */
    abstract val type: String
    abstract val blockId: String
    abstract fun toJSONString(): String?
}

/**
 * Maximum length (in UTF-16 code units, i.e. `String.length`) for an individual
 * survey response value.
 */
internal const val MAX_SURVEY_RESPONSE_LENGTH: Int = 1000

/**
 * Message used when a survey response value exceeds [MAX_SURVEY_RESPONSE_LENGTH]:
 * the given number prefixed with a minus sign.
 */
internal fun surveyResponseTooLongMessage(overage: Int): String = "-$overage"

/**
 * Returns true if any value carried by this [SurveyResponse] exceeds
 * [MAX_SURVEY_RESPONSE_LENGTH]. For multi-select responses, each string in
 * `stringResponse` is checked individually.
 */
internal val SurveyResponse?.isOversized: Boolean
    get() {
        // A null otherText counts as length zero, so only values that are present can push a
        // select response over the limit.
        return when (this) {
            is SurveyResponseText -> this.value.length > MAX_SURVEY_RESPONSE_LENGTH
            is SurveyResponseSelect -> {
                (otherText?.length ?: 0) > MAX_SURVEY_RESPONSE_LENGTH ||
                    this.stringResponse.length > MAX_SURVEY_RESPONSE_LENGTH
            }
            is SurveyResponseMultiSelect -> {
                (otherText?.length ?: 0) > MAX_SURVEY_RESPONSE_LENGTH ||
                    this.stringResponse.any { it.length > MAX_SURVEY_RESPONSE_LENGTH }
            }
            // A missing response is never reported as oversized.
            null -> false
            else -> false
        }
    }

/**
 * A response is incomplete when it or the block id is missing, when it belongs to
 * another block, or when it is a text response that is blank.
 */
internal fun SurveyResponse?.isIncomplete(blockId: String?): Boolean {
    // Without a block id nothing can be matched, so any response counts as incomplete.
    return if (this == null || blockId == null) {
        true
    } else {
        // Only text answers are checked for content. Whitespace-only text is incomplete, while any
        // other type is complete once its block id matches.
        !this.hasResponse(blockId) || (this is SurveyResponseText && this.value.trim().isBlank())
    }
}

internal fun SurveyResponse?.getTextValue(blockId: String): String? {
    // A null receiver also returns here, because null never equals the non-null blockId. Each
    // getter below starts with the same guard.
    if (this?.blockId != blockId) {
        return null
    }
    return when (this) {
        is SurveyResponseText -> this.stringResponse
        else -> null
    }
}

internal fun SurveyResponse?.getSelectValue(blockId: String): SurveyResponseItem? {
    if (this?.blockId != blockId) {
        return null
    }
    return when (this) {
        is SurveyResponseSelect -> {
            SurveyResponseItem(value, this.stringResponse, otherText)
        }
        else -> null
    }
}

internal fun SurveyResponse?.getMultiSelectValues(blockId: String): SurveyResponseItems? {
    if (this?.blockId != blockId) {
        return null
    }
    return when (this) {
        is SurveyResponseMultiSelect -> {
            SurveyResponseItems(this.value, stringResponse, otherText)
        }
        else -> null
    }
}

internal fun SurveyResponse?.getNumberValue(blockId: String): Int? {
    if (this?.blockId != blockId) {
        return null
    }
    return when (this) {
        is SurveyResponseNumber -> this.value
        else -> null
    }
}

internal fun SurveyResponse?.getEmojiValue(blockId: String): Pair<Int, String>? {
    if (this?.blockId != blockId) {
        return null
    }
    return when (this) {
        is SurveyResponseEmoji -> Pair(this.value, this.stringResponse)
        else -> null
    }
}

internal fun SurveyResponse?.getNPSValue(blockId: String): Int? {
    if (this?.blockId != blockId) {
        return null
    }
    return when (this) {
        is SurveyResponseNPS -> this.value
        else -> null
    }
}

/**
 * A null receiver yields false, since blockId is non-null.
 */
private fun SurveyResponse?.hasResponse(blockId: String): Boolean = this?.blockId == blockId
