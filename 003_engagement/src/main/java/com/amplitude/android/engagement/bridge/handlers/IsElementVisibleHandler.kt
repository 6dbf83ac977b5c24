/*
 * Answers an isElementVisible request by searching the current activity for views that match a
 * selector and reporting "true" or "false" through the callback. Missing input answers "false" at
 * once. Otherwise the search runs in a background coroutine. perform returns null on every path,
 * so the answer comes only through the callback.
 */
package com.amplitude.android.engagement.bridge.handlers

import com.amplitude.android.engagement.AmplitudeEngagementActivityMonitor
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.bridge.AsyncNativeBridge
import com.amplitude.android.engagement.bridge.AsyncNativeBridgeResult
import com.amplitude.android.engagement.ui.anchoring.findViewsWithSelector
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

internal class IsElementVisibleHandler : AsyncNativeBridge.AsyncHandler {
    override val name = "isElementVisible"

    /**
     * One scope per handler instance. SupervisorJob keeps one failed search from cancelling the
     * scope for later requests, and Dispatchers.Default keeps the view search off the caller's
     * thread.
     */
    private val handlerScope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default + CoroutineName(name)
    )

    override fun perform(
        msgId: String,
        args: JsonObject,
        callback: (AsyncNativeBridgeResult) -> Unit
    ): String? {
        // Without a selector or an activity nothing can be visible, so the answer is "false".
        val notVisible = { callback(AsyncNativeBridgeResult.Success("false")) }
        if (args.isEmpty()) {
            notVisible()
            return null
        }

        // A missing key or a JSON null selector yields null here and answers "false".
        val selector = args["selector"]?.jsonPrimitive?.contentOrNull ?: run { notVisible(); return null }

        val activity = AmplitudeEngagementActivityMonitor.getActivity() ?: run { notVisible(); return null }

        handlerScope.launch {
            try {
                val views = activity.findViewsWithSelector(selector)
                // Any non-empty result counts as visible, so one match or five both give "true".
                val isVisible = views.isNotEmpty()
                callback(AsyncNativeBridgeResult.Success(isVisible.toString()))
            } catch (e: Exception) {
                AmplitudeEngagementImpl.logger.error("Error in isElementVisible for selector: $selector - ${e.message}", e)
                callback(AsyncNativeBridgeResult.Success("false"))
            }
        }

        // This returns before the search finishes, and the callback then runs on a
        // Default-dispatcher thread.
        return null
    }
}
