/*
 * Buffers incoming data in storage and ships it to a server in blocks, using two unbounded
 * channels and two coroutine loops. put and flush only enqueue messages; the write loop, on the
 * storage dispatcher, persists each item and counts writes. When a flush is requested or the count
 * reaches the flush threshold, it sends UPLOAD_SIG to the upload loop, which picks the blocks to
 * send, hands each to the subclass's doUpload and clears blocks on HTTP 200. Between thresholds,
 * schedule arms a single delayed flush, so pending data still goes out after flushIntervalMillis.
 */
package com.amplitude.android.sessionreplay.server

import com.amplitude.android.internal.SessionReplayDispatchers
import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.sessionreplay.storage.GenericStorage
import java.io.FileNotFoundException
import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.Channel

/**
 * Write Pipeline - Encapsulates the write -> flush -> upload logic sequence.
 */
@Suppress("MemberVisibilityCanBePrivate")
internal abstract class UploadPipeline(
    private val storage: GenericStorage,
    private val sessionReplayDispatchers: SessionReplayDispatchers,
    private val logger: SessionReplayLogger,
    private val flushIntervalMillis: Long = 30000L,
    private val flushQueueSize: Int = 30,
    private val flushStorageSize: Long = Long.MAX_VALUE,
    private var offline: Boolean = false,
    private val throttler: UploadThrottler? = null
) {

    companion object {
        const val UPLOAD_SIG = "#!upload"
    }

    /**
     * Checked once per block before sending; returning true stops the current upload pass, and the
     * remaining blocks stay in storage for a later signal.
     */
    interface UploadThrottler {
        fun shouldThrottle(): Boolean
    }

    /**
     * Non-empty only while an upload pass runs; the upload loop uses it to drop signals that
     * arrive during a pass.
     */
    private var uploadingDataBlockUris: List<String> = emptyList()

    private val writeChannel = Channel<WriteQueueMessage>(Int.MAX_VALUE)

    private val uploadChannel = Channel<String>(Int.MAX_VALUE)

    /**
     * Writes counted since the last upload signal, compared against getFlushCount.
     */
    private val itemCount = AtomicInteger(0)

    /**
     * Divides flushQueueSize to upload sooner, e.g. 30 with divider 2 triggers every 15 writes.
     */
    var flushSizeDivider = AtomicInteger(1)

    var running: Boolean = false
        private set

    var scheduled: Boolean = false
        private set

    /**
     * When true, schedule arms no new timer, so only explicit flushes or full batches trigger
     * uploads.
     */
    var exceededRetries = false

    init {
        registerShutdownHook()
    }

    fun put(data: Any) {
        writeChannel.trySend(
            WriteQueueMessage(WriteQueueMessageType.WRITE, data)
        )
    }

    fun flush() {
        writeChannel.trySend(
            WriteQueueMessage(WriteQueueMessageType.FLUSH, null)
        )
    }

    /**
     * running must be true before write starts, because schedule checks it before arming the
     * timer.
     */
    fun start() {
        running = true
        write()
        upload()
    }

    /**
     * Cancelling the channels ends both for-loops, so a pipeline that has been stopped never
     * processes further put or flush calls.
     */
    fun stop() {
        uploadChannel.cancel()
        writeChannel.cancel()
        running = false
    }

    private fun write() {
        sessionReplayDispatchers.dispatchStorageIO {
            for (element in writeChannel) {
                val triggerFlush = element.type == WriteQueueMessageType.FLUSH
                if (!triggerFlush) {
                    element.data?.let {
                        try {
                            storage.writeData(it)
                        } catch (e: Exception) {
                            logger.error("Error writing event to pipeline. Error: ${e.message}")
                        }
                    }
                }

                // Offline mode still persists data but never counts writes or signals uploads.
                if (offline) {
                    continue
                }

                // flush
                if (!triggerFlush && (flushQueueSize <= 0 || itemCount.incrementAndGet() < getFlushCount())) {
                    // Below the threshold only the delayed flush is armed; with flushQueueSize at
                    // 0 or less the count is not incremented, so only flushes upload.
                    schedule()
                } else {
                    // Reached on a FLUSH or when the count hits the threshold, e.g. the 30th write
                    // with size 30 gets 30 from incrementAndGet, which is not below 30.
                    itemCount.set(0)
                    uploadChannel.trySend(
                        UPLOAD_SIG
                    )
                }
            }
        }
    }

    private fun upload() {
        sessionReplayDispatchers.dispatchNetworkIO {
            for (element in uploadChannel) {
                if (uploadingDataBlockUris.isNotEmpty()) {
                    logger.warn { "Upload already in progress. Waiting for pending upload to complete. uri=$uploadingDataBlockUris" }
                    continue
                }

                sessionReplayDispatchers.dispatchStorageIOAsync {
                    try {
                        val activeUri = storage.getActiveDataBlockUri()
                        val uris = storage.getDataBlockUris().filter { it != activeUri }

                        // Closed blocks are preferred; the active block is sent only when none
                        // exist, after startNewBlock so new writes go to a fresh block.
                        uploadingDataBlockUris = uris.ifEmpty {
                            if (activeUri != null) {
                                if (storage.getDataBlockSize(activeUri) >= 0) {
                                    storage.startNewBlock()
                                    listOf(activeUri)
                                } else {
                                    emptyList()
                                }
                            } else {
                                emptyList()
                            }
                        }
                    } catch (e: FileNotFoundException) {
                        e.message?.let {
                            logger.error { "Event storage file not found: $it" }
                        }
                    }
                }.await()

                // Also hit when getActiveDataBlockUri or getDataBlockUris throws
                // FileNotFoundException, since the list is then left empty.
                if (uploadingDataBlockUris.isEmpty()) {
                    logger.warn("No data to upload. Skipping.")
                    continue
                }

                try {
                    for (uploadingDataBlockUri in uploadingDataBlockUris) {
                        val dataItems = storage.readDataBlockItems(uploadingDataBlockUri)
                        // A null read is treated as an empty block and cleared, so it is not
                        // retried on later signals.
                        if (dataItems == null) {
                            logger.info("Empty data block. Skipping.")
                            sessionReplayDispatchers.dispatchStorageIOAsync {
                                storage.clearDataBlock(uploadingDataBlockUri)
                            }.await()
                            continue
                        }

                        if (throttler != null && throttler.shouldThrottle()) {
                            logger.info { "Upload throttled" }
                            break
                        }

                        // doUpload runs sequentially per block, so a failure thrown here skips the
                        // remaining blocks of this pass.
                        val response = doUpload(dataItems, uploadingDataBlockUri)
                        handleResponse(response, uploadingDataBlockUri)
                    }
                } catch (e: Throwable) {
                    logger.error("Error when uploading data from pipeline. Error: ${e.message}")
                } finally {
                    // Reset even after errors so the next UPLOAD_SIG is not rejected as a pass
                    // still in progress.
                    uploadingDataBlockUris = emptyList()
                }
            }
            // Only reached after uploadChannel is closed or cancelled, as by stop.
            logger.warn("Reached end of upload channel, may not upload again")
        }
    }

    protected abstract fun doUpload(dataItems: List<String>, uri: String): SimpleUrlResponse

    /**
     * Any status other than 200 keeps the block on disk, so a later pass sends it again.
     */
    protected open suspend fun handleResponse(response: SimpleUrlResponse, uri: String) {
        if (response.code == HttpURLConnection.HTTP_OK) {
            sessionReplayDispatchers.dispatchStorageIOAsync {
                storage.clearDataBlock(uri)
            }.await()
        } else {
            logger.error("Error response: ${response.code}. Keeping data block for next upload attempt.")
        }
    }

    private fun getFlushCount(): Int {
        var max = flushQueueSize / flushSizeDivider.get()
        // ensure we flush at least once
        if (max == 0) max = 1
        // Integer division can give 0 when the divider exceeds flushQueueSize, e.g. 30 / 60; it is
        // raised to 1 so every write uploads.
        return max
    }

    // Attempt sending pending events after the flush interval
    private fun schedule() {
        sessionReplayDispatchers.dispatchStorageIO {
            // The scheduled flag allows one pending timer at a time; later writes during the delay
            // do not add more.
            if (isActive && running && !scheduled && !exceededRetries) {
                scheduled = true
                delay(flushIntervalMillis)
                // Goes through the write channel as a FLUSH, so it is ordered after writes queued
                // earlier.
                flush()
                scheduled = false
            }
        }
    }

    /**
     * Called from init, so every instance stops its channels when the JVM shuts down.
     */
    private fun registerShutdownHook() {
        Runtime.getRuntime().addShutdownHook(
            object : Thread() {
                override fun run() {
                    stop()
                }
            }
        )
    }
}
