package com.amplitude.android.sessionreplay.config

import android.content.Context
import com.amplitude.android.internal.SessionReplayDispatchers
import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.sessionreplay.storage.GenericStorage

/**
 * Holds the current config: the local one, with the remote session replay section laid over it.
 */
internal class ConfigManager(
    private val apiKey: String,
    private val optOut: Boolean,
    private val enableRemoteConfig: Boolean,
    var config: SessionReplayConfig,
    private val remoteConfigServer: RemoteConfigServer,
    private val storage: GenericStorage,
    private val dispatchers: SessionReplayDispatchers,
    private val logger: SessionReplayLogger,
) {
    /**
     * Fetches on the network dispatcher, falling back to the last stored response, and hands the
     * old and the new config to [onConfigChanged]. Nothing is fetched while disabled or opted out.
     */
    fun fetchRemoteConfig(
        context: Context,
        library: String,
        onConfigChanged: (SessionReplayConfig, SessionReplayConfig) -> Unit,
    ) {
        if (!enableRemoteConfig || optOut) return
        dispatchers.dispatchNetworkIO {
            val remote =
                (remoteConfigServer.fetch(apiKey, context.packageName, library, storage) ?: remoteConfigServer.fetchFromStorage(storage))
                    ?.sessionReplay
            if (remote == null) {
                logger.debug { "No remote config, keeping $config" }
                return@dispatchNetworkIO
            }
            val oldConfig = config
            config = SessionReplayConfig(remote.privacyConfig ?: oldConfig.privacyConfig, remote.samplingConfig ?: oldConfig.samplingConfig)
            onConfigChanged(oldConfig, config)
        }
    }
}
