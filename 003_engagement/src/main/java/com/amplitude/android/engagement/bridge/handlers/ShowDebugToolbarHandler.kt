/*
 * Handles showDebugToolbar by asking the engagement's debug overlay manager to show itself on the
 * current activity's UI thread, and reports the outcome through the callback.
 */
package com.amplitude.android.engagement.bridge.handlers

import com.amplitude.android.engagement.AmplitudeEngagementActivityMonitor
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.bridge.AsyncNativeBridge
import com.amplitude.android.engagement.bridge.AsyncNativeBridgeResult
import kotlinx.serialization.json.JsonObject

internal class ShowDebugToolbarHandler(private val engagement: AmplitudeEngagementImpl) : AsyncNativeBridge.AsyncHandler {
    override val name = "showDebugToolbar"

    override fun perform(
        msgId: String,
        args: JsonObject,
        callback: (AsyncNativeBridgeResult) -> Unit
    ): String? {
        AmplitudeEngagementImpl.logger.log("Showing debug toolbar with args: $args")

        val activity = AmplitudeEngagementActivityMonitor.getActivity()
            ?: run {
                callback(AsyncNativeBridgeResult.Error("No active activity to show debug toolbar"))
                // This path returns an empty string, while the others return null. Either way, the
                // error is delivered through the callback.
                return ""
            }

        try {
            activity.runOnUiThread {
                engagement.debugOverlayManager.show()
            }
            // Success is reported once the show is posted, not once it has run.
            callback(AsyncNativeBridgeResult.Success("true"))
        } catch (e: Exception) {
            AmplitudeEngagementImpl.logger.error("Error showing debug toolbar", e)
            callback(AsyncNativeBridgeResult.Error("Failed to show debug toolbar: ${e.message}"))
        }

        return null
    }
}
