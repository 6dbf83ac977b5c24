/*
 * Supplies the fixed log text for resuming once the low-memory state ends.
 */
package com.amplitude.android.sessionreplay

internal object ResumeSessionReplayLog : Function0<String> {
    override fun invoke(): String {
        return "No longer in low memory state, resuming session replay"
    }
}
