package com.amplitude.android.sessionreplay.config

import com.google.gson.annotations.SerializedName

/**
 * How much text and input is masked; each level masks everything the one before it does.
 */
enum class MaskLevel {
    @SerializedName("light")
    LIGHT,

    @SerializedName("medium")
    MEDIUM,

    @SerializedName("conservative")
    CONSERVATIVE,
}
