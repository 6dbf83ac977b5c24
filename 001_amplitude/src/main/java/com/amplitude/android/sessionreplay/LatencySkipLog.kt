/*
 * Builds the skip message; the 500 threshold is fixed text and is not read from the delay or any
 * setting.
 */
package com.amplitude.android.sessionreplay

internal class LatencySkipLog(private val processingDelay: Long) : Function0<String> {
    override fun invoke(): String {
        return "Skipping snapshot processing since processing latency ($processingDelay) > (500)"
    }
}
