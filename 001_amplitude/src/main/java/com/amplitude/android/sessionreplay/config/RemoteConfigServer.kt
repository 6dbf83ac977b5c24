/*
 * Fetches the session replay config over HTTP and recovers it from local storage. fetch builds a
 * GET carrying the API key and two config keys, then handleResponse caches the raw body under
 * STORAGE_KEY and parses it with the shared Gson instance. fetchFromStorage parses that cached
 * body later. A top-level factory picks the endpoint from the server zone unless a URL is given.
 */
package com.amplitude.android.sessionreplay.config

import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.sessionreplay.Constants
import com.amplitude.android.sessionreplay.server.QueryParam
import com.amplitude.android.sessionreplay.server.SimpleUrlRequest
import com.amplitude.android.sessionreplay.server.SimpleUrlResponse
import com.amplitude.android.sessionreplay.storage.GenericStorage
import com.amplitude.core.ServerZone
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.net.HttpURLConnection

internal class RemoteConfigServer(
    private val serverUrl: String,
    private val logger: SessionReplayLogger,
) {

    /**
     * Returns null when the status is not 200 or the body does not parse. Storage is optional, and
     * a call without it skips caching.
     */
    fun fetch(
        apiKey: String,
        packageName: String,
        library: String,
        storage: GenericStorage? = null,
    ): RemoteConfig? {
        // The config_keys name is repeated, once per section, so a single request asks for both
        // the privacy and the sampling config.
        val query = listOf(
            QueryParam("api_key", apiKey),
            QueryParam("config_keys", "sessionReplay.sr_android_privacy_config"),
            QueryParam("config_keys", "sessionReplay.sr_android_sampling_config"),
        )
        val headers = mapOf(
            "Content-Type" to "application/json",
            "Accept" to "*/*",
            "Authorization" to "Bearer $apiKey",
            "X-Client-Version" to Constants.apiVersion.toString(),
            "X-Client-Bundle-Id" to packageName,
            "X-Client-Library" to library,
            "X-Client-Platform" to "Android",
        )

        val response = SimpleUrlRequest("GET", serverUrl, null, headers, query, logger).execute()
        return handleResponse(response, storage)
    }

    private fun handleResponse(response: SimpleUrlResponse, storage: GenericStorage?): RemoteConfig? {
        // Only an exact 200 counts as success. Any other code, including other 2xx codes, returns
        // null and leaves the cached copy untouched.
        if (response.code != HttpURLConnection.HTTP_OK) {
            logger.warn { "Error fetching remote config: ${response.code} ${response.body}" }
            return null
        }
        // The body is cached before it is parsed, so a malformed body still replaces the previous
        // copy. A null body is stored as an empty string.
        storage?.set(STORAGE_KEY, response.body ?: "")

        try {
            val remoteConfigResponse = gson.fromJson(response.body ?: "", RemoteConfigResponse::class.java)
            // A null parse result, which Gson gives for empty input, passes through the safe call
            // as null.
            return remoteConfigResponse?.remoteConfig
        } catch (e: JsonSyntaxException) {
            logger.warn { "Error parsing remote config: ${e.message}" }
            return null
        }
    }

    /**
     * Reads what handleResponse last cached. If nothing is stored, the empty default parses to
     * null. Only JsonSyntaxException is caught.
     */
    fun fetchFromStorage(storage: GenericStorage): RemoteConfig? {
        val json = storage.get(STORAGE_KEY, "")
        try {
            val remoteConfigResponse = gson.fromJson(json, RemoteConfigResponse::class.java)
            return remoteConfigResponse?.remoteConfig
        } catch (e: JsonSyntaxException) {
            logger.warn { "Error parsing remote config from storage: ${e.message}" }
            return null
        }
    }

    internal companion object {
        const val US_SERVER_URL = "https://sr-client-cfg.amplitude.com/config"
        const val EU_SERVER_URL = "https://sr-client-cfg.eu.amplitude.com/config"

        const val STORAGE_KEY = "remote-config"

        /**
         * One Gson instance is shared by every RemoteConfigServer and used for both network and
         * cached parsing.
         */
        val gson = Gson().newBuilder().create()
    }
}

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
