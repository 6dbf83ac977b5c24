package com.amplitude.android.engagement.ui.anchoring

import java.util.concurrent.ConcurrentHashMap

/**
 * Central registry where anchor actions are stored, keyed by their identifier.
 */
internal object AnchorActionRegistry {
    private val actions = ConcurrentHashMap<String, () -> Unit>()

    fun register(identifier: String, action: () -> Unit) {
        // Registering an identifier that already exists replaces the earlier action.
        actions[identifier] = action
    }

    fun remove(identifier: String) {
        actions.remove(identifier)
    }

    /**
     * Triggers the anchor action for [identifier] if one is registered.
     * @return true if an action was found and invoked, false otherwise.
     */
    fun trigger(identifier: String): Boolean {
        // The action is read once, so a remove that races with this call may still see it run.
        val action = actions[identifier]
        if (action != null) {
            action()
            return true
        }
        return false
    }
}
