/*
 * Sampling settings read from JSON. Both fields are nullable, so an explicit JSON null overrides
 * the default.
 */
package com.amplitude.android.sessionreplay.config

import com.google.gson.annotations.SerializedName

internal data class SamplingConfig(
    @SerializedName("capture_enabled")
    val captureEnabled: Boolean? = true,

    @SerializedName("sample_rate")
    val sampleRate: Double? = 1.0,
)
