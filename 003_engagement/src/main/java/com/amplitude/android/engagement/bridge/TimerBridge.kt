/*
 * Installs setTimeout and clearTimeout as globals on the JS context, backed by runnables posted to
 * the context manager's jsHandler. Each setTimeout call takes a new id from a counter, stores its
 * runnable in a map under that id and returns the id to the script, and clearTimeout uses that id
 * to find and cancel the runnable. If jsContext is null at construction, neither global is
 * installed.
 */
package com.amplitude.android.engagement.bridge

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.quickjs.wrapper.JSFunction
import java.util.concurrent.atomic.AtomicLong

internal class TimerBridge(
    contextManager: ContextManager,
) : NativeBridge(contextManager) {

    /**
     * Holds only pending timeouts: an entry leaves when its callback finishes, even by throwing,
     * or when clearTimeout cancels it.
     */
    private val activeTimeouts = mutableMapOf<Long, Runnable>()
    /**
     * Ids start at 1 and rise by one per scheduled timeout, so the first call returns 1 and the
     * second 2; ids are never reused.
     */
    private val nextTimerId = AtomicLong(1)

    init {
        jsContext?.globalObject?.setProperty("setTimeout") { args ->
            if (args.isNotEmpty() && args[0] is JSFunction) {
                val callback = args[0] as JSFunction
                // An omitted delay means 0; arguments after the delay are passed to the callback.
                val delayMs = (args.getOrNull(1) as? Number)?.toLong() ?: 0L
                val callbackArgs = args.drop(2).toTypedArray()
                val handler = contextManager.jsHandler
                val timeoutId = nextTimerId.getAndIncrement()
                val timeoutRunnable = Runnable {
                    try {
                        callback.call(*callbackArgs)
                    } catch (e: Exception) {
                        AmplitudeEngagementImpl.logger.error("Error in setTimeout callback: ${e.message}", e)
                    } finally {
                        activeTimeouts.remove(timeoutId)
                    }
                }
                // The entry is stored before posting, so it exists whenever the runnable runs or
                // clearTimeout looks for it.
                activeTimeouts[timeoutId] = timeoutRunnable
                handler.postDelayed(timeoutRunnable, delayMs)
                timeoutId
            } else {
                null
            }
        }
        jsContext?.globalObject?.setProperty("clearTimeout") { args ->
            if (args.size >= 1 && args[0] is Number) {
                val timeoutId = (args[0] as Number).toLong()
                val timeoutRunnable = activeTimeouts[timeoutId]
                if (timeoutRunnable != null) {
                    val handler = contextManager.jsHandler
                    handler.removeCallbacks(timeoutRunnable)
                    activeTimeouts.remove(timeoutId)
                    return@setProperty true
                }
            }
            false
        }
    }
}
