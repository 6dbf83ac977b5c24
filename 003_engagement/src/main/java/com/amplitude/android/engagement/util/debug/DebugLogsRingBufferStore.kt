package com.amplitude.android.engagement.util.debug

/**
 * Thread-safe rolling buffer of debug log entries, keeping at most [maxEntries] of the newest ones.
 * [publish] receives the full buffer after capture starts, after an appended entry, or after clearing.
 */
internal class DebugLogsRingBufferStore<Entry>(
    private val maxEntries: Int = 500,
    private val publish: (List<Entry>) -> Unit,
) {
    private val lock = Any()

    private var capturing = false
    private val backing = ArrayDeque<Entry>()

    /** Starts capture with [initialWhenStarting] as the first entries, or stops it and clears the buffer. */
    fun setCapturing(enabled: Boolean, initialWhenStarting: List<Entry> = emptyList()) {
        val snapshot =
            synchronized(lock) {
                if (enabled) {
                    // Starting while already capturing does nothing: the buffer is not cleared,
                    // initialWhenStarting is ignored and nothing is published.
                    if (capturing) return
                    capturing = true
                    backing.clear()
                    backing.addAll(initialWhenStarting)
                    // An over-long initial list keeps only its newest entries; 600 entries with
                    // maxEntries 500 drops the first 100.
                    trimLocked()
                } else {
                    capturing = false
                    backing.clear()
                }
                backing.toList()
            }
        // The callback runs after the lock is released, so it never executes while the store's
        // lock is held.
        publish(snapshot)
    }

    fun addEntry(entryBlock: () -> Entry) {
        val snapshot =
            synchronized(lock) {
                if (!capturing) return
                // The entry is built under the lock, and only while capturing.
                backing.add(entryBlock())
                trimLocked()
                // Published as a copy so later appends do not change a list already handed out.
                backing.toList()
            }
        publish(snapshot)
    }

    val isCapturing: Boolean
        get() = synchronized(lock) { capturing }

    private fun trimLocked() {
        while (backing.size > maxEntries) backing.removeFirst()
    }
}
