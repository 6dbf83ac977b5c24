package com.amplitude.android.sessionreplay.config

import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.core.ServerZone

/**
 * The when must cover every zone, so each new zone needs its own URL before this compiles.
 */
internal fun RemoteConfigServer(
    serverZone: ServerZone,
    logger: SessionReplayLogger,
): RemoteConfigServer {
    val serverUrl = when (serverZone) {
        ServerZone.US -> RemoteConfigServer.US_SERVER_URL
        ServerZone.EU -> RemoteConfigServer.EU_SERVER_URL
    }
    return RemoteConfigServer(serverUrl, logger)
}
