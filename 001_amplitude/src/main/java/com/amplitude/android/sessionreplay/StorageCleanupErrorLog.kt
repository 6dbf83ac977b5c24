/*
 * Builds the log text for an error while clearing a storage block.
 */
package com.amplitude.android.sessionreplay

internal class StorageCleanupErrorLog(private val e: Throwable) : Function0<String> {
    override fun invoke(): String {
        return "Error clearing block: $e"
    }
}
