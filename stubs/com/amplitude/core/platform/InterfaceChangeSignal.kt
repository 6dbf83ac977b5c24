// Stand-in for the analytics SDK's interface-change signal (outside code).
package com.amplitude.core.platform

interface InterfaceChangeSignal {
    val timestampMillis: Long
}
