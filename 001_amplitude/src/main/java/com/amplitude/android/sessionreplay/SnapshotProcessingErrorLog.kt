/*
 * Builds the log text for an error during snapshot processing when invoked.
 */
package com.amplitude.android.sessionreplay

internal class SnapshotProcessingErrorLog(private val e: Throwable) : Function0<String> {
    override fun invoke(): String {
        return "Error processing snapshot: $e"
    }
}
