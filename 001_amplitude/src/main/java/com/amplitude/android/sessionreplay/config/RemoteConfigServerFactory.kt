package com.amplitude.android.sessionreplay.config

import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.core.ServerZone

/**
 * A given [serverUrl] wins; otherwise the zone picks the URL. The when must cover every zone, so
 * each new zone needs its own URL before this compiles.
 */
internal fun RemoteConfigServer(
    serverZone: ServerZone,
    logger: SessionReplayLogger,
    serverUrl: String? = null,
): RemoteConfigServer {
    val url = serverUrl ?: when (serverZone) {
        ServerZone.US -> RemoteConfigServer.US_SERVER_URL
        ServerZone.EU -> RemoteConfigServer.EU_SERVER_URL
    }
    return RemoteConfigServer(url, logger)
}
