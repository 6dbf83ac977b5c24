/*
 * Tracks how many upload bytes were sent on the current local calendar day and tells the upload
 * pipeline to hold off once a daily limit is reached. The running total is kept in storage as a
 * date-and-count string. It is reloaded when the object is built, raised by markProcessed and
 * checked by shouldThrottle. A change of date resets the count.
 */
package com.amplitude.android.sessionreplay.server

import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.sessionreplay.storage.GenericStorage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class BandwidthThrottler(
    var enabled: Boolean,
    private val limit: Int,
    val storage: GenericStorage,
    val logger: SessionReplayLogger,
) : UploadPipeline.UploadThrottler {
    companion object {
        const val NO_LIMIT = Int.MAX_VALUE

        // Default set to 10MB max per day
        const val DEFAULT_LIMIT = 10_000_000
        const val UPLOAD_HISTORY = "upload-history"
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }

    private var bytesSent = 0
    private var lastUploadedDateStr = ""

    /**
     * Restores the saved count only when the stored date is today. An older date leaves bytesSent
     * at 0 but still records that date, so the next markProcessed starts a new total. An
     * unparseable count also falls back to 0.
     */
    init {
        val today = formatter.format(Date())
        // Stored as "<date>|<bytes sent that day>"
        val existing = storage.get(UPLOAD_HISTORY, null)
        if (existing != null) {
            val split = existing.split(Regex("\\|"), 2)
            if (split.isNotEmpty()) {
                lastUploadedDateStr = split[0]
            }
            if (lastUploadedDateStr == today && split.size > 1) {
                bytesSent = try {
                    split[1].toInt()
                } catch (ex: NumberFormatException) {
                    0
                }
            }
        }
    }

    fun markProcessed(numBytes: Int) {
        if (!enabled) return
        if (numBytes == 0) return

        val today = formatter.format(Date())
        // For example, with "day1|500" loaded, marking 300 on day1 stores "day1|800", while
        // marking 300 on day2 stores "day2|300".
        if (lastUploadedDateStr == today) {
            bytesSent += numBytes
        } else {
            bytesSent = numBytes
            lastUploadedDateStr = today
        }
        storage.set(UPLOAD_HISTORY, "$today|$bytesSent")
    }

    override fun shouldThrottle(): Boolean {
        if (!enabled) return false
        if (limit == NO_LIMIT) return false

        val today = formatter.format(Date())
        // The date is compared again here, so a limit reached yesterday stops throttling after the
        // date changes, even before a new upload resets bytesSent.
        if (lastUploadedDateStr == today && bytesSent >= limit) {
            logger.debug { "Bandwidth limit of $limit bytes reached, already sent $bytesSent today" }
            return true
        }
        return false
    }
}
