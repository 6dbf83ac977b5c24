/*
 * Groups the privacy and sampling sections. The serialized names match the config_keys suffixes
 * that RemoteConfigServer requests, and either section may be null.
 */
package com.amplitude.android.sessionreplay.config

import com.google.gson.annotations.SerializedName

internal data class SessionReplayConfig(
    /**
     * @see [PrivacyConfig]
     */
    @SerializedName("sr_android_privacy_config")
    val privacyConfig: PrivacyConfig? = null,

    @SerializedName("sr_android_sampling_config")
    val samplingConfig: SamplingConfig? = null,
)
