/*
 * Builds the log text for a failed lifecycle callback registration only when invoked.
 */
package com.amplitude.android.sessionreplay

internal class AttachAllListenersErrorLog(private val e: Throwable) : Function0<String> {
    override fun invoke(): String {
        return "Error registering activity lifecycle callbacks: $e"
    }
}
