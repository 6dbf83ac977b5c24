/*
 * Builds the log line giving a finished snapshot's duration in milliseconds.
 */
package com.amplitude.android.sessionreplay

internal class SnapshotCompleteLog(private val snapshotMs: Long) : Function0<String> {
    override fun invoke(): String {
        return "snapshot complete (${snapshotMs} ms)"
    }
}
