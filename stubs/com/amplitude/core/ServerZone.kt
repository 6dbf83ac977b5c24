// Stand-in for the analytics SDK's server zone (outside code).
package com.amplitude.core

enum class ServerZone { US, EU }
