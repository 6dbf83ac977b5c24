// Stand-in for the analytics SDK's plugin context (outside code): what a plugin learns at setup.
package com.amplitude.core

import com.amplitude.common.Logger

class AmplitudeContext(
    val apiKey: String,
    val logger: Logger,
    val serverZone: ServerZone,
)
