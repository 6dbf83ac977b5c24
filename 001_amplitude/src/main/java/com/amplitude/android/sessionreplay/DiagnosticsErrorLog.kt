/*
 * Builds the log text for a failed diagnostics serialization when invoked.
 */
package com.amplitude.android.sessionreplay

internal class DiagnosticsErrorLog(private val e: Throwable) : Function0<String> {
    override fun invoke(): String {
        return "Error serializing diagnostics: $e"
    }
}
