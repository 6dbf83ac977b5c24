/*
 * Runs the replay SDK against the backend at backend.url(): each test builds an instance through
 * replay() with one option changed (API key, bandwidth limit, session id or remote-config URL),
 * drives it, then polls with idleUntil until uploads(), stored() or logs() reach the expected
 * state before asserting.
 */
package com.amplitude.android.sessionreplay

import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.RecordLogLevel
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.io.RandomAccessFile

class SessionReplayServerTest : ReplayTestBase() {
    /**
     * Waits for a stored block before calling flush, so the flush has the new message to send.
     */
    private fun SessionReplay.storeAndFlush(message: String) {
        recordLog(RecordLogLevel.INFO, message)
        idleUntil("stored $message") { stored().isNotEmpty() }
        flush()
    }

    @Test
    fun flushUploadsTheStoredBlockToTheBackend() {
        replay().storeAndFlush("hello")
        idleUntil("upload") { uploads().isNotEmpty() && stored().isEmpty() }
        val upload = uploads().single()
        // The backend names an upload from its device id, session id and sequence number joined by
        // underscores: device-1, session 1000, sequence 0.
        assertEquals("device-1_1000_0.json", upload.name)
        assertEquals(2, JsonParser.parseString(upload.readText()).asJsonObject["version"].asInt)
        assertTrue(uploaded().single().json.contains("hello"))
    }

    @Test
    fun rejectedUploadKeepsItsBlock() {
        // The backend answers 401 when the key does not match, so the block must stay in storage
        // rather than be deleted.
        replay(apiKey = "wrong-key").storeAndFlush("kept")
        idleUntil("401 answer") { logs().any { it.contains("401") } }
        assertTrue(uploads().isEmpty())
        assertTrue(stored().single().json.contains("kept"))
    }

    @Test
    fun bandwidthLimitHoldsLaterUploads() {
        // A one-byte limit lets the first upload through, then holds the second, whose block stays
        // stored.
        val sr = replay(bandwidthLimitBytes = 1)
        sr.storeAndFlush("first")
        idleUntil("first upload") { uploads().isNotEmpty() && stored().isEmpty() }
        sr.storeAndFlush("second")
        idleUntil("throttling") { logs().any { it.contains("Upload throttled") } }
        assertEquals(1, uploads().size)
        assertTrue(stored().single().json.contains("second"))
    }

    @Test
    fun newSessionRemovesTheOldestSessionsOverTheStorageLimit() {
        blocks.mkdirs()
        val files =
            listOf("1-0", "1-1", "2-2", "3-3").mapIndexed { i, name ->
                File(blocks, "amplitude-session-replay-$name").apply {
                    // Makes four 30,000,000-byte files, modified one second apart in list order;
                    // their names put them in sessions 1, 1, 2 and 3, and the test expects both
                    // session-1 files removed.
                    RandomAccessFile(this, "rw").use { it.setLength(30_000_000L) }
                    setLastModified(1_000_000L * (i + 1))
                }
            }
        val sr = replay(sessionId = 4L)
        sr.sessionId = 5L
        idleUntil("cleanup") { !files[1].exists() }
        assertEquals(listOf(false, false, true, true), files.map { it.exists() })
    }

    @Test
    fun remoteConfigComesFromTheBackendThenFromItsStoredCopy() {
        val config = File(tmp.root, "remote_config.json")
        config.writeText(
            """{"configs":{"sessionReplay":{"sr_android_privacy_config":{"mask_level":"conservative"},""" +
                """"sr_android_sampling_config":{"capture_enabled":false}}}}""",
        )
        val first = replay(remoteConfigUrl = backend.url() + "/config")
        idleUntil("remote config") { first.privacyConfig.maskLevel == MaskLevel.CONSERVATIVE && !first.shouldRecord() }
        first.shutdown()

        // With the file gone, the backend answers /config with 404, so the second instance can
        // reach the same settings only through the copy kept from the first run.
        config.delete()
        val second = replay(remoteConfigUrl = backend.url() + "/config")
        idleUntil("stored config") { second.privacyConfig.maskLevel == MaskLevel.CONSERVATIVE && !second.shouldRecord() }
    }
}
