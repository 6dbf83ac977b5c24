package com.amplitude.android.sessionreplay

import android.util.Log
import com.amplitude.common.Logger

/**
 * Writes messages to Android's logcat under one tag, logging each only when the current logMode
 * compares at or below that message's level. The companion holds one shared instance.
 */
internal class LogcatLogger : Logger {
    override var logMode: Logger.LogMode = Logger.LogMode.INFO

    private val tag = "Amplitude"

    override fun debug(message: String) {
        // Whether a message passes depends on the declaration order of LogMode, since the check
        // compares enum values.
        if (logMode <= Logger.LogMode.DEBUG) {
            Log.d(tag, message)
        }
    }

    override fun error(message: String) {
        if (logMode <= Logger.LogMode.ERROR) {
            Log.e(tag, message)
        }
    }

    override fun info(message: String) {
        if (logMode <= Logger.LogMode.INFO) {
            Log.i(tag, message)
        }
    }

    override fun warn(message: String) {
        if (logMode <= Logger.LogMode.WARN) {
            Log.w(tag, message)
        }
    }

    companion object {
        val logger = LogcatLogger()
    }
}
