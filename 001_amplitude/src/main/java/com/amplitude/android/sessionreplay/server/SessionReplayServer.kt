/*
 * Builds and sends one POST upload of replay events. Device, session and sequence identifiers go
 * into the query string. The events are wrapped with the API version into a JSON body, and client
 * metadata goes into headers. SimpleUrlRequest does the sending, and its response is returned
 * unchanged, so connection errors show up as that response's defaults rather than as exceptions.
 */
package com.amplitude.android.sessionreplay.server

import android.util.Base64
import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.sessionreplay.Constants
import com.google.gson.Gson

/** Uploads session replay data to the session replay server. */
internal class SessionReplayServer(private val logger: SessionReplayLogger) {
    companion object {
        /** Maximum size of a single upload in bytes. */
        internal const val MAX_UPLOAD_BYTES = 10 * 1024 * 1024L

        /** Upload size limit leaving a 10% safety margin below [MAX_UPLOAD_BYTES]. */
        internal const val SAFE_MAX_UPLOAD_BYTES = MAX_UPLOAD_BYTES * 9 / 10

        private val gson = Gson()
    }

    fun sendEvents(
        serverUrl: String,
        apiKey: String,
        deviceId: String,
        sessionId: String,
        sequenceId: Int,
        events: List<Any>,
        diagnosticsStr: String,
        packageName: String,
        library: String,
        sampleRate: Number,
    ): SimpleUrlResponse {
        // Values are given raw here; SimpleUrlRequest URL-encodes each one when it builds the URL.
        val queryParams =
            listOf(
                QueryParam("device_id", deviceId),
                QueryParam("session_id", sessionId),
                QueryParam("seq_number", sequenceId.toString()),
                QueryParam("mobile_translation", "false"),
            )
        val payload =
            gson.toJson(
                mapOf(
                    "version" to Constants.apiVersion,
                    "events" to events,
                ),
            )

        val headers =
            mapOf(
                "Content-Type" to "application/json",
                "Accept" to "*/*",
                "Authorization" to "Bearer $apiKey",
                "X-Client-Version" to "${Constants.apiVersion}",
                "X-Client-Bundle-Id" to packageName,
                "X-Client-Sample-Rate" to "$sampleRate",
                "X-Client-Library" to library,
                "X-Client-Platform" to "Android",
                "X-Client-Diagnostics" to headerEncode(diagnosticsStr),
            )
        return SimpleUrlRequest("POST", serverUrl, payload, headers, queryParams, logger).execute()
    }

    /**
     * NO_WRAP Base64 keeps the encoded diagnostics on one line, so any UTF-8 text can be carried
     * in a header value.
     */
    private fun headerEncode(str: String): String =
        String(Base64.encode(str.toByteArray(Charsets.UTF_8), Base64.NO_WRAP), Charsets.UTF_8)
}
