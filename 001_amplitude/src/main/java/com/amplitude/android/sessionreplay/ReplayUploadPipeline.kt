package com.amplitude.android.sessionreplay

import com.amplitude.android.internal.SessionReplayDispatchers
import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.sessionreplay.server.BandwidthThrottler
import com.amplitude.android.sessionreplay.server.SimpleUrlResponse
import com.amplitude.android.sessionreplay.server.UploadPipeline
import com.google.gson.JsonParser

/**
 * Sends each stored block to the replay server under the session and sequence its name carries
 * ("<storageKey>-<session id>-<sequence>"), so a block of an earlier session keeps that session.
 */
internal class ReplayUploadPipeline(
    private val sessionReplay: SessionReplay,
    private val storage: ReplayPersistentStorage,
    dispatchers: SessionReplayDispatchers,
    private val logger: SessionReplayLogger,
    private val throttler: BandwidthThrottler,
) : UploadPipeline(storage, dispatchers, logger, throttler = throttler) {
    override fun doUpload(
        dataItems: List<String>,
        uri: String,
    ): SimpleUrlResponse {
        logger.debug(UploadStartLog(dataItems))
        val diagnostics =
            try {
                Diagnostics.toJsonAndClear(sessionReplay.gson)
            } catch (e: Throwable) {
                logger.error(DiagnosticsErrorLog(e))
                ""
            }
        val sessionAndSequence = uri.substringAfterLast("${storage.storageKey}-")
        val response =
            sessionReplay.sessionReplayServer.sendEvents(
                sessionReplay.getServerUrl(sessionReplay.serverZone),
                sessionReplay.apiKey,
                sessionReplay.deviceId.orEmpty(),
                sessionAndSequence.substringBeforeLast('-'),
                sessionAndSequence.substringAfterLast('-').toInt(),
                // Items are stored as JSON texts: packed ones as string literals, plain ones as objects.
                dataItems.map { JsonParser.parseString(it) },
                diagnostics,
                sessionReplay.context.packageName,
                sessionReplay.library,
                sessionReplay.sampleRate,
            )
        throttler.markProcessed(response.bytesSent)
        logger.debug(UploadCompleteLog(dataItems, response))
        return response
    }
}
