package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Six nudge kinds; kotlinx.serialization encodes and decodes each under the lowercase name in its
 * SerialName.
 */
@Serializable
enum class NudgeType {
    @SerialName("survey")
    SURVEY,

    @SerialName("tour")
    TOUR,

    @SerialName("banner")
    BANNER,

    @SerialName("tooltip")
    TOOLTIP,

    @SerialName("checklist")
    CHECKLIST,

    @SerialName("custom")
    CUSTOM,
}
