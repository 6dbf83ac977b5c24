/*
 * Supplies the fixed log text announcing that a full snapshot is being processed.
 */
package com.amplitude.android.sessionreplay

internal object FullSnapshotLog : Function0<String> {
    override fun invoke(): String {
        return "Processing a full snapshot."
    }
}
