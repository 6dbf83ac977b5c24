// Stand-in for the analytics SDK's client (outside code): a plain plugin host that builds at once,
// keeps its plugins in the order added, runs tracked events through them and keeps what comes out.
package com.amplitude.core

import com.amplitude.common.Logger
import com.amplitude.core.events.BaseEvent
import com.amplitude.core.platform.InterfaceChangeSignal
import com.amplitude.core.platform.Plugin
import com.amplitude.core.platform.PluginHost
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.util.Collections
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

open class Amplitude(
    val configuration: Configuration,
    val logger: Logger,
) : AnalyticsClient, PluginHost {
    private val plugins = CopyOnWriteArrayList<Plugin>()

    // Events as they left the last plugin, and the interface-change signals plugins emitted.
    val events: MutableList<BaseEvent> = Collections.synchronizedList(mutableListOf())
    val signals: MutableList<InterfaceChangeSignal> = Collections.synchronizedList(mutableListOf())

    private val built = CompletableDeferred<Boolean>()
    val isBuilt: Deferred<Boolean> = built

    var userId: String? = null
        set(value) {
            field = value
            plugins.forEach { it.onIdentityChanged(identity) }
        }

    var deviceId: String? = UUID.randomUUID().toString()
        set(value) {
            field = value
            plugins.forEach {
                it.onDeviceIdChanged(value)
                it.onIdentityChanged(identity)
            }
        }

    override var sessionId: Long = System.currentTimeMillis()
        set(value) {
            field = value
            plugins.forEach { it.onSessionIdChanged(value) }
        }

    override val identity: AnalyticsIdentity
        get() = AnalyticsIdentity(userId, deviceId)

    override val optOut: Boolean
        get() = configuration.optOut

    init {
        built.complete(true)
    }

    fun add(plugin: Plugin): Amplitude {
        plugin.setup(this)
        plugins.add(plugin)
        return this
    }

    override fun plugin(name: String): Plugin? = plugins.firstOrNull { it.name == name }

    fun track(event: BaseEvent) {
        if (event.userId == null) event.userId = userId
        if (event.deviceId == null) event.deviceId = deviceId
        if (event.sessionId == null) event.sessionId = sessionId
        var result: BaseEvent? = event
        // Plugins run in the order they were added, whatever their type, unlike the SDK, which
        // groups plugins by type and runs each type in its own stage.
        for (plugin in plugins) {
            result = result?.let { plugin.execute(it) }
        }
        result?.let { events.add(it) }
    }
}
