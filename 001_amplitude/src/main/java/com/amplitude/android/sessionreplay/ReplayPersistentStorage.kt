/*
 * Stores rrweb replay events in persistent storage, capped at the server's safe upload size, and
 * names each stored block with a sequence number. At construction it restores that counter from
 * its own entry in the same storage, defaulting to 0. serializeData packs events through the
 * owning SessionReplay. Each call to generateNextDataBlockUri builds a name from the custom
 * session ID and the current counter, then advances the counter and writes it back.
 */
package com.amplitude.android.sessionreplay

import android.content.Context
import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.sessionreplay.server.SessionReplayServer
import com.amplitude.android.sessionreplay.storage.PersistentStorage
import com.amplitude.sessionreplay.transform.rrweb.RREvent

internal class ReplayPersistentStorage(
    private val sessionReplay: SessionReplay,
    context: Context,
    logger: SessionReplayLogger,
) : PersistentStorage(
        context = context,
        storageKey = "amplitude-session-replay",
        instanceName = "replay-sequence",
        capacity = SessionReplayServer.SAFE_MAX_UPLOAD_BYTES,
        logger = logger,
    ) {
    /**
     * Holds the index for the next block name; only generateNextDataBlockUri advances it.
     */
    private var sequenceNumber: Int

    private val CURRENT_SEQUENCE_ID = "replay-storage-current-sequence-id"

    init {
        val currentSequenceId = get(CURRENT_SEQUENCE_ID)
        sequenceNumber = if (currentSequenceId != null) {
            // toInt throws if the stored value is not a valid integer.
            currentSequenceId.toInt()
        } else {
            0
        }

        // Writes the starting value back only when no entry existed before.
        if (currentSequenceId == null) {
            this[CURRENT_SEQUENCE_ID] = sequenceNumber.toString()
        }
    }

    public override fun serializeData(data: Any): String? {
        return if (data is RREvent) {
            sessionReplay.packFn(data)
        } else {
            // Any data that is not an RREvent yields null rather than serialized text.
            null
        }
    }

    public override fun generateNextDataBlockUri(): String {
        // Uses the number before incrementing: session 7 gives "amplitude-session-replay-7-0",
        // then "-7-1". A custom session ID stands in for the session ID.
        val fileUri = "$storageKey-${sessionReplay.customSessionId}-$sequenceNumber"
        // The counter is never reset here, so it keeps rising across session IDs. For example,
        // after session 7 used -7-0 and -7-1, the next session's first block is numbered 2.
        sequenceNumber++
        this[CURRENT_SEQUENCE_ID] = sequenceNumber.toString()
        return fileUri
    }
}
