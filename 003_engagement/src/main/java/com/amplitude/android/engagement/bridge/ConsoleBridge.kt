/*
 * Forwards console output from the QuickJS script context to the shared engagement logger, sending
 * log and info to plain log and warn, error and debug to their matching levels.
 */
package com.amplitude.android.engagement.bridge

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.quickjs.wrapper.QuickJSContext

class ConsoleBridge() : QuickJSContext.Console {
    override fun log(info: String?) {
        // Kotlin's nullable toString turns a null message into the text "null", so every call
        // still logs a line.
        AmplitudeEngagementImpl.logger.log(info.toString())
    }

    override fun info(info: String?) {
        AmplitudeEngagementImpl.logger.log(info.toString())
    }

    override fun warn(info: String?) {
        AmplitudeEngagementImpl.logger.warn(info.toString())
    }

    override fun error(info: String?) {
        AmplitudeEngagementImpl.logger.error(info.toString())
    }

    override fun debug(info: String?) {
        AmplitudeEngagementImpl.logger.debug(info.toString())
    }
}
