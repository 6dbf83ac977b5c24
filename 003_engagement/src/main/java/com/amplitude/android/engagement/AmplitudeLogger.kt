/*
 * Logging contract that is turned on at a given level or turned off, with vararg methods for each
 * severity and a debug overload that takes a message lambda.
 */
package com.amplitude.android.engagement

interface AmplitudeLogger {
    fun enable(logLevel: AmplitudeLogLevel)

    fun disable()

    fun log(vararg args: Any)

    fun warn(vararg args: Any)

    fun error(vararg args: Any)

    fun debug(vararg args: Any)

    fun debug(block: () -> String)
}
