/*
 * Handles the script's hideDebugToolbar message by hiding the engagement's debug overlay on the UI
 * thread of the current activity. With no current activity it reports an Error and returns an
 * empty string; in every other case it returns null.
 */
package com.amplitude.android.engagement.bridge.handlers

import com.amplitude.android.engagement.AmplitudeEngagementActivityMonitor
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.bridge.AsyncNativeBridge
import com.amplitude.android.engagement.bridge.AsyncNativeBridgeResult
import kotlinx.serialization.json.JsonObject

internal class HideDebugToolbarHandler(private val engagement: AmplitudeEngagementImpl) : AsyncNativeBridge.AsyncHandler {
    override val name = "hideDebugToolbar"

    override fun perform(
        msgId: String,
        args: JsonObject,
        callback: (AsyncNativeBridgeResult) -> Unit
    ): String? {
        AmplitudeEngagementImpl.logger.log("Hiding debug toolbar with args: $args")

        val activity = AmplitudeEngagementActivityMonitor.getActivity()

        if (activity == null) {
            callback(AsyncNativeBridgeResult.Error("No active activity to hide debug toolbar"))
            return ""
        }
        try {
            // When not already on the UI thread, hide runs later, so the Success sent next does
            // not confirm that the overlay was hidden.
            activity.runOnUiThread {
                engagement.debugOverlayManager.hide()
            }
            callback(AsyncNativeBridgeResult.Success("true"))
        } catch (e: Exception) {
            AmplitudeEngagementImpl.logger.log("Error hiding debug toolbar", e)
            callback(AsyncNativeBridgeResult.Error("Failed to hide debug toolbar: ${e.message}"))
        }
        return null
    }
}
