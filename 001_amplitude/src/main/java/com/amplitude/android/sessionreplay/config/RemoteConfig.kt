package com.amplitude.android.sessionreplay.config

import com.google.gson.annotations.SerializedName

/**
 * Body of the remote config service: {"configs": {"sessionReplay": {...}}}.
 */
internal data class RemoteConfigResponse(
    @SerializedName("configs")
    val remoteConfig: RemoteConfig? = null,
)

/**
 * The requested config_keys sit under "sessionReplay".
 */
internal data class RemoteConfig(
    @SerializedName("sessionReplay")
    val sessionReplay: SessionReplayConfig? = null,
)
