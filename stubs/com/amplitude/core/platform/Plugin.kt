// Stand-in for the analytics SDK's plugin interface (outside code): the host calls these members.
package com.amplitude.core.platform

import com.amplitude.core.Amplitude
import com.amplitude.core.AmplitudeContext
import com.amplitude.core.AnalyticsClient
import com.amplitude.core.AnalyticsIdentity
import com.amplitude.core.events.BaseEvent

interface Plugin {
    val type: Type
    var amplitude: Amplitude
    val name: String?
        get() = null

    // Plugins that keep no state of their own are always active.
    var active: Boolean
        get() = true
        set(_) {}

    fun activate() {
        active = true
    }

    fun deactivate() {
        active = false
    }

    fun setup(amplitude: Amplitude) {
        this.amplitude = amplitude
        setup(amplitude, AmplitudeContext(amplitude.configuration.apiKey, amplitude.logger, amplitude.configuration.serverZone))
    }

    fun setup(
        client: AnalyticsClient,
        context: AmplitudeContext,
    ) {}

    fun execute(event: BaseEvent): BaseEvent? = event

    fun teardown() {}

    fun onSessionIdChanged(sessionId: Long) {}

    fun onDeviceIdChanged(deviceId: String?) {}

    fun onIdentityChanged(identity: AnalyticsIdentity) {}

    fun onOptOutChanged(optOut: Boolean) {}

    fun onReset() {}

    enum class Type { Enrichment, Observe }
}
