/*
 * Maps the browser-style localStorage API (getItem, setItem, removeItem, key, clear) onto
 * engagement.localStorage, registering the functions on a global localStorage object at
 * construction. Each call reads engagement.localStorage at that moment, so while it is null, reads
 * return JSNull.VALUE and writes do nothing. When arguments are missing, value-returning functions
 * give JSNull.VALUE and the others give null.
 */
package com.amplitude.android.engagement.bridge

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.quickjs.wrapper.JSNull

internal class LocalStorageBridge(
    contextManager: ContextManager,
    private val engagement: AmplitudeEngagementImpl,
) {
    private val localStorageBridge =
        NativeBridge(
            contextManager = contextManager,
            objectKey = "localStorage",
        )

    init {
        registerFunctions()
    }

    private fun registerFunctions() {
        localStorageBridge.register("getItem") { args ->
            if (args.isEmpty()) return@register JSNull.VALUE
            val key = args[0].toString()
            // JS gets JSNull.VALUE for an absent key or absent storage alike, so it cannot tell
            // the two apart.
            engagement.localStorage?.getString(key, null) ?: JSNull.VALUE
        }

        localStorageBridge.register("setItem") { args ->
            if (args.size < 2) return@register null
            val key = args[0].toString()
            // Non-string values are stored as their toString form.
            val value = args[1].toString()
            engagement.localStorage?.setString(key, value)
            null
        }

        localStorageBridge.register("removeItem") { args ->
            if (args.isEmpty()) return@register null
            val key = args[0].toString()
            engagement.localStorage?.remove(key)
            null
        }

        localStorageBridge.register("key") { args ->
            if (args.isEmpty()) return@register JSNull.VALUE
            // The index is parsed from its string form, so "2" becomes 2, while "abc" or "1.5"
            // fails toIntOrNull and yields JSNull.VALUE.
            val index = args[0].toString().toIntOrNull() ?: return@register JSNull.VALUE
            engagement.localStorage?.getKeyAt(index) ?: JSNull.VALUE
        }

        // Any arguments are ignored.
        localStorageBridge.register("clear") {
            engagement.localStorage?.clear()
            null
        }
    }
}
