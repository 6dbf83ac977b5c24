/*
 * Implements AmplitudeLogger by writing to Android logcat under the given tag and mirroring
 * messages into DebugLogsBuffer. Each public method joins its arguments and passes them to the
 * private log(level, message). That method checks the mutable currentLogLevel, which enable and
 * disable change. The level starts at DEBUG until one of them is called.
 */
package com.amplitude.android.engagement

import android.util.Log
import com.amplitude.android.engagement.util.debug.DebugLogsBuffer

internal class DefaultLogger(val tag: String = "AmplitudeEngagement") : AmplitudeLogger {
    /**
     * Read on every call and replaced by enable or disable; NONE turns off both logcat output and
     * buffer recording.
     */
    private var currentLogLevel: AmplitudeLogLevel = AmplitudeLogLevel.DEBUG

    override fun disable() {
        this.currentLogLevel = AmplitudeLogLevel.NONE
    }

    override fun enable(logLevel: AmplitudeLogLevel) {
        this.currentLogLevel = logLevel
    }

    override fun log(vararg args: Any) {
        // joinToString uses its default ", " separator, so log("a", 1) produces "a, 1".
        val message = args.joinToString { it.toString() }
        log(AmplitudeLogLevel.VERBOSE, message)
    }

    override fun warn(vararg args: Any) {
        val message = args.joinToString { it.toString() }
        log(AmplitudeLogLevel.WARN, message)
    }

    override fun error(vararg args: Any) {
        val message = args.joinToString { it.toString() }
        log(AmplitudeLogLevel.ERROR, message)
    }

    override fun debug(vararg args: Any) {
        val message = args.joinToString { it.toString() }
        log(AmplitudeLogLevel.DEBUG, message)
    }

    override fun debug(block: () -> String) {
        // Checking the gate before calling block means the message string is never built when
        // debug output would be dropped anyway.
        if (AmplitudeLogLevel.DEBUG.value <= currentLogLevel.value) {
            log(AmplitudeLogLevel.DEBUG, block())
        }
    }

    private fun log(level: AmplitudeLogLevel, message: String) {
        // Nothing is logged or recorded once disable() has been called.
        if (currentLogLevel == AmplitudeLogLevel.NONE) return
        if (level == AmplitudeLogLevel.NONE) return

        // A message passes when its level's value is no greater than the current level's value.
        val passesLogLevelGate = level.value <= currentLogLevel.value
        val recordInDebugBuffer =
            passesLogLevelGate ||
                level == AmplitudeLogLevel.ERROR ||
                level == AmplitudeLogLevel.WARN

        if (passesLogLevelGate) {
            when (level) {
                AmplitudeLogLevel.ERROR -> Log.e(tag, "[Error]: $message")
                AmplitudeLogLevel.WARN -> Log.w(tag, "[Warn]: $message")
                AmplitudeLogLevel.VERBOSE -> Log.v(tag, "[Log]: $message")
                AmplitudeLogLevel.DEBUG -> Log.d(tag, "[Debug]: $message")
                else -> return
            }
        }

        // Errors and warnings go to the in-app debug-logs buffer even when
        // the current log level keeps them out of logcat.
        if (recordInDebugBuffer) {
            // Only these four levels reach DebugLogsBuffer.record; any other level is ignored
            // here.
            when (level) {
                AmplitudeLogLevel.ERROR,
                AmplitudeLogLevel.WARN,
                AmplitudeLogLevel.VERBOSE,
                AmplitudeLogLevel.DEBUG,
                -> DebugLogsBuffer.record(level, message)
                else -> Unit
            }
        }
    }
}
