/*
 * Registers nothing at construction. registerWithContext must be called once the JS context
 * exists, and it installs updateSimulationContext under a global simulationActions object. That
 * function decodes a JSON string into a SimulationContext, publishes it to
 * engagement._simulationContext, records its screen in ViewHierarchyLogsBuffer, and returns true,
 * or false when decoding fails.
 */
package com.amplitude.android.engagement.bridge

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.util.debug.ViewHierarchyLogsBuffer
import kotlinx.serialization.json.Json

internal class SimulationBridge(
    private val contextManager: ContextManager,
    private val engagement: AmplitudeEngagementImpl,
) {
    private var simulationBridge: NativeBridge? = null

    // Register with the JS Context
    fun registerWithContext() {
        // Calling this again builds a fresh bridge, but the existing global object is reused and
        // the function is set on it again.
        simulationBridge =
            NativeBridge(
                contextManager,
                "simulationActions",
            )

        simulationBridge?.register("updateSimulationContext") { args ->
            val contextJsonStr = args.getOrNull(0)?.toString() ?: return@register false

            try {
                // Extra fields sent from JS are skipped instead of failing the decode.
                val json = Json { ignoreUnknownKeys = true }
                val context = json.decodeFromString(SimulationContext.serializer(), contextJsonStr)
                engagement._simulationContext.value = context
                ViewHierarchyLogsBuffer.recordSimulationScreen(context.screen)
                true
            } catch (e: Exception) {
                AmplitudeEngagementImpl.logger.error("Failed to decode SimulationContext: ${e.message}")
                false
            }
        }
    }
}
