package com.amplitude.android.sessionreplay.config

import com.google.gson.annotations.SerializedName

/**
 * Privacy settings of a replay; also read from the remote "sr_android_privacy_config" object.
 * The default matches the level Compose rendering falls back to.
 */
data class PrivacyConfig(
    @SerializedName("mask_level")
    val maskLevel: MaskLevel? = MaskLevel.LIGHT,
)
