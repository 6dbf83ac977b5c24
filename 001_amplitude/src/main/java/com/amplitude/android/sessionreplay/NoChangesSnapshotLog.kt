/*
 * Supplies the fixed log text for skipping an incremental snapshot that has no changes.
 */
package com.amplitude.android.sessionreplay

internal object NoChangesSnapshotLog : Function0<String> {
    override fun invoke(): String {
        return "No changes in incremental snapshot. Skipping."
    }
}
