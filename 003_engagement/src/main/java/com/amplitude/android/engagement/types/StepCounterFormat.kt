/*
 * Three step counter styles, each encoded and decoded by the lowercase serial name on its
 * constant.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class StepCounterFormat {
    @SerialName("verbose")
    VERBOSE,

    @SerialName("numeric")
    NUMERIC,

    @SerialName("dots")
    DOTS,
}
