/*
 * Offers the same JS storage API as LocalStorageBridge, under a global sessionStorage object, but
 * backs it with a map held by this instance. Stored values last only as long as this bridge
 * object, and separate instances never share entries.
 */
package com.amplitude.android.engagement.bridge

import com.amplitude.quickjs.wrapper.JSNull

internal class SessionStorageBridge(
    contextManager: ContextManager,
) {
    private val sessionStorageBridge =
        NativeBridge(
            contextManager = contextManager,
            objectKey = "sessionStorage",
        )

    private val storage = mutableMapOf<String, String>()

    init {
        registerFunctions()
    }

    private fun registerFunctions() {
        sessionStorageBridge.register("getItem") { args ->
            if (args.isEmpty()) return@register JSNull.VALUE
            val key = args[0].toString()
            storage[key] ?: JSNull.VALUE
        }

        sessionStorageBridge.register("setItem") { args ->
            if (args.size < 2) return@register null
            val key = args[0].toString()
            val value = args[1].toString()
            // Setting an existing key overwrites its value.
            storage[key] = value
            null
        }

        sessionStorageBridge.register("removeItem") { args ->
            if (args.isEmpty()) return@register null
            val key = args[0].toString()
            storage.remove(key)
            null
        }

        sessionStorageBridge.register("key") { args ->
            if (args.isEmpty()) return@register JSNull.VALUE
            val index = args[0].toString().toIntOrNull() ?: return@register JSNull.VALUE
            // Keys are sorted on every call, so the order is alphabetical, not insertion order.
            // With keys "b" and "a", key(0) returns "a", and adding a new key can shift the index
            // of every key after it.
            val keys = storage.keys.sorted()
            // Negative or too-large indices give JSNull.VALUE.
            if (index in keys.indices) keys[index] else JSNull.VALUE
        }

        sessionStorageBridge.register("clear") {
            storage.clear()
            null
        }
    }
}
