// Stand-in for the analytics SDK's configuration (outside code): the settings plugins read.
package com.amplitude.core

open class Configuration(
    val apiKey: String,
    var optOut: Boolean = false,
    val serverZone: ServerZone = ServerZone.US,
)
