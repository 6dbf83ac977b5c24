/*
 * Supplies the fixed log text for clearing the cache and stopping under low memory.
 */
package com.amplitude.android.sessionreplay

internal object LowMemoryTrimLog : Function0<String> {
    override fun invoke(): String {
        return "In low memory state, clearing cache and stopping session replay"
    }
}
