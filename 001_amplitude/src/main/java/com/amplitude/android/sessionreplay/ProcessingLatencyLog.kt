/*
 * Builds the log line reporting the processing latency in milliseconds when invoked.
 */
package com.amplitude.android.sessionreplay

internal class ProcessingLatencyLog(private val processingDelay: Long) : Function0<String> {
    override fun invoke(): String {
        return "Processing latency: $processingDelay ms"
    }
}
