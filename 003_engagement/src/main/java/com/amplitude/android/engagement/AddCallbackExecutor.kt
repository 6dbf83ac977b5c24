/*
 * Registers a Kotlin callback under a key with the engagement object in a QuickJS context, and
 * returns the JSCallFunction wrapper it registered; returns null after logging if the lookup or
 * the call fails.
 */
package com.amplitude.android.engagement

import com.amplitude.quickjs.wrapper.JSCallFunction
import com.amplitude.quickjs.wrapper.JSFunction
import com.amplitude.quickjs.wrapper.QuickJSContext

internal class AddCallbackExecutor(private val key: String, private val func: () -> Unit) : (QuickJSContext) -> JSCallFunction? {
    override fun invoke(jsContext: QuickJSContext): JSCallFunction? {
        // bind keeps `this` set to window.engagement when the function is called from Kotlin; if
        // the result is not a JSFunction, the value is null.
        val addCallbackFn = jsContext.evaluate("window.engagement.addCallback.bind(window.engagement)") as? JSFunction
        try {
            if (addCallbackFn == null) {
                AmplitudeEngagementImpl.logger.error("AmplitudeEngagement.sdk#addCallback -- Failed to get addCallback function")
                return null
            }
            val executor = JSCallFunction {
                func()
                null
            }
            addCallbackFn.call(key, executor)
            // The registered callback is handed back so the caller can keep it alive
            return executor
        } catch (e: Exception) {
            AmplitudeEngagementImpl.logger.error("AmplitudeEngagement.sdk#addCallback -- Failed to add callback; key=$key, error=$e")
            return null
        } finally {
            // Runs on every path, including the early return and the catch, so a fetched function
            // handle is always released.
            addCallbackFn?.release()
        }
    }
}
