// Stand-in for the analytics SDK's signal provider (outside code): signals go to the host, which keeps them.
package com.amplitude.core.platform

interface InterfaceSignalProvider : Plugin {
    val isProviding: Boolean

    fun emitSignal(
        provider: InterfaceSignalProvider,
        signal: InterfaceChangeSignal,
    ) {
        amplitude.signals.add(signal)
    }
}
