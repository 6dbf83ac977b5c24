/*
 * Calls globalThis.nudgeActions.determineAction in a QuickJS context and returns the result as a
 * JSON string, or null when the result is not an object.
 */
package com.amplitude.android.engagement

import com.amplitude.quickjs.wrapper.QuickJSContext
import com.amplitude.quickjs.wrapper.QuickJSObject

internal class DetermineActionJsonExecutor(
    private val stepStr: String?,
    private val buttonMetaStr: String?,
    private val surveyResponseStr: String?,
) : (QuickJSContext) -> String? {
    override fun invoke(jsContext: QuickJSContext): String? {
        // The three strings are pasted into the script as source, so each must already be a
        // JavaScript literal such as JSON text; a Kotlin null becomes the literal null.
        val actionJson =
            jsContext.evaluate("globalThis.nudgeActions.determineAction($stepStr, $buttonMetaStr, $surveyResponseStr)") as? QuickJSObject
        // stringify runs before the also block releases the native object.
        return actionJson?.stringify()
            .also { actionJson?.release() }
    }
}
