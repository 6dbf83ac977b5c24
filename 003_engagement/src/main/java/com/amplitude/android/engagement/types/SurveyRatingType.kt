package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The types of rating questions supported by the survey
 *
 * **Raw values**: `.emojis`, `.numbers`, `.stars`, `.nps`
 *
 * - `.emojis`: A rating question using emojis
 *
 * - `.numbers`: A rating question using numbers
 *
 * - `.stars`: A rating question using stars
 *
 * - `.nps`: A Net Promoter Score rating question
 */
@Serializable
enum class SurveyRatingType {
    /**
     * The SerialName strings are the values on the wire, so changing one breaks decoding of
     * existing payloads, while renaming a constant does not.
     */
    @SerialName("emojis")
    EMOJIS,

    @SerialName("numbers")
    NUMBERS,

    @SerialName("stars")
    STARS,

    @SerialName("nps")
    NPS,
}
