/*
 * Exposes a JS-callable track function on a global IntegrationsBridge object, which parses a JSON
 * event string into a BaseEvent and passes it to every native callback added through
 * addIntegration. The function is registered in init, so it exists as soon as this bridge is
 * built, provided the context manager already holds a JS context. Callbacks run synchronously in
 * the order they were added. clearIntegrations only empties that list, so later track calls still
 * parse the event but reach no callback.
 */
package com.amplitude.android.engagement.bridge

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.core.events.BaseEvent
import com.amplitude.core.utilities.toBaseEvent
import org.json.JSONException
import org.json.JSONObject

internal class IntegrationsBridge(
    contextManager: ContextManager,
) {
    private val integrationsBridge =
        NativeBridge(
            contextManager = contextManager,
            objectKey = "IntegrationsBridge",
        )

    /**
     * Duplicates are allowed, so adding the same lambda twice makes it run twice per event.
     */
    private val integrations: MutableList<(event: BaseEvent) -> Unit> = mutableListOf()

    fun clearIntegrations() {
        integrations.clear()
    }

    fun addIntegration(track: (event: BaseEvent) -> Unit) {
        integrations.add(track)
    }

    init {
        registerFunctions()
    }

    private fun registerFunctions() {
        integrationsBridge.register(name = "track") { args ->
            if (args.isEmpty()) {
                return@register null
            }

            // Only the first argument is read and any extra ones are ignored.
            val eventJsonString = args[0].toString()
            AmplitudeEngagementImpl.logger.log("IntegrationsBridge: track() called with args: $eventJsonString")

            val event =
                try {
                    JSONObject(eventJsonString).toBaseEvent()
                } catch (e: JSONException) {
                    val logMessage = "IntegrationsBridge: Failed to construct BaseEvent from provided event jsonString=$eventJsonString"
                    AmplitudeEngagementImpl.logger.warn(logMessage)
                    return@register null
                }

            AmplitudeEngagementImpl.logger.log("IntegrationsBridge: event: $event, integrations: ${integrations.size}")

            integrations.forEach { it(event) }
            // JS always receives null, whether or not any callbacks ran.
            null
        }
    }
}
