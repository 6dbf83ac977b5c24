// Stand-in for the analytics SDK's logger interface (outside code), with the members this project calls.
package com.amplitude.common

interface Logger {
    var logMode: LogMode

    fun debug(message: String)

    fun info(message: String)

    fun warn(message: String)

    fun error(message: String)

    enum class LogMode { DEBUG, INFO, WARN, ERROR }
}
