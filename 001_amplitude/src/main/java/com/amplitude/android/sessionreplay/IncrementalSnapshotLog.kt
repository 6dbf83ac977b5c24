/*
 * Supplies the fixed log text announcing that an incremental snapshot is being processed.
 */
package com.amplitude.android.sessionreplay

internal object IncrementalSnapshotLog : Function0<String> {
    override fun invoke(): String {
        return "Processing an incremental snapshot."
    }
}
