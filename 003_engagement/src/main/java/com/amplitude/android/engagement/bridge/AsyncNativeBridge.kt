/*
 * Runs JS calls to asyncNativeBridge on native handlers and answers each call in JS by its message
 * id. The block reads the id, the handler name and the JSON arguments from the three call
 * arguments. It hands perform to a cached thread pool and returns null at once, so JS waits for
 * asyncNativeBridgeResult instead. Both the handler's callback and any exception it throws end in
 * settle. Handlers are found by name, so they must be registered before JS calls them.
 */
package com.amplitude.android.engagement.bridge

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.utils.json
import java.util.concurrent.Executors
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject

/**
 * The global JS function asyncNativeBridge(msgId, handlerName, argsJSON) runs the named handler
 * off the JS thread. Its result settles the call on the JS thread through
 * globalThis.asyncNativeBridgeResult(msgId, {ok: true, data} | {ok: false, error}).
 */
internal class AsyncNativeBridge(private val contextManager: ContextManager) : NativeBridgeHandler("asyncNativeBridge") {
    /**
     * A handler may call callback later and from any thread; the block ignores the String that
     * perform returns.
     */
    interface AsyncHandler {
        val name: String

        fun perform(
            msgId: String,
            args: JsonObject,
            callback: (AsyncNativeBridgeResult) -> Unit
        ): String?
    }

    private val handlers = mutableMapOf<String, AsyncHandler>()
    private val executor = Executors.newCachedThreadPool()

    fun registerHandler(handler: AsyncHandler) {
        // A second handler registered with the same name replaces the first.
        handlers[handler.name] = handler
    }

    init {
        block = { args ->
            val msgId = args.getOrNull(0).toString()
            val handler = handlers[args.getOrNull(1).toString()]
            if (handler == null) {
                // An unknown name is still settled, so the JS side for msgId gets ok false instead
                // of never hearing back.
                settle(msgId, AsyncNativeBridgeResult.Error("No native handler named ${args.getOrNull(1)}"))
            } else {
                // A missing third argument becomes an empty object, so handlers get a JsonObject
                // either way.
                val handlerArgs = args.getOrNull(2)?.let { json.parseToJsonElement(it.toString()).jsonObject } ?: JsonObject(emptyMap())
                executor.execute {
                    try {
                        handler.perform(msgId, handlerArgs) { settle(msgId, it) }
                    } catch (e: Exception) {
                        // An exception thrown by perform on the pool thread settles with the
                        // handler name prefixed, e.g. "fetch failed: timeout".
                        settle(msgId, AsyncNativeBridgeResult.Error("${handler.name} failed: ${e.message}"))
                    }
                }
            }
            null
        }
    }

    private fun settle(msgId: String, result: AsyncNativeBridgeResult) {
        val response = buildJsonObject {
            when (result) {
                is AsyncNativeBridgeResult.Success -> { put("ok", JsonPrimitive(true)); put("data", JsonPrimitive(result.data)) }
                is AsyncNativeBridgeResult.Error -> { put("ok", JsonPrimitive(false)); put("error", JsonPrimitive(result.error)) }
            }
        }
        // JsonPrimitive(msgId) prints as a quoted, escaped JSON string, so msgId 7 with
        // Success("x") evaluates globalThis.asyncNativeBridgeResult("7", {"ok":true,"data":"x"});
        // a failed evaluation is only logged.
        contextManager.evaluateAsync("globalThis.asyncNativeBridgeResult(${JsonPrimitive(msgId)}, $response)") { _, error ->
            error?.let { AmplitudeEngagementImpl.logger.error("Failed to settle async bridge call $msgId: ${it.message}") }
        }
    }
}
