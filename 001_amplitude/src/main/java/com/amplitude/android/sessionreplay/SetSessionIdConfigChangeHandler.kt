/*
 * Adapts a SessionReplay into a two-argument callback that passes the old and then the new
 * configuration to its change handler; it forwards calls exactly as BootstrapConfigChangeHandler
 * does.
 */
package com.amplitude.android.sessionreplay

import com.amplitude.android.sessionreplay.config.SessionReplayConfig

// Bound reference to SessionReplay.onConfigChangedHandler
internal class SetSessionIdConfigChangeHandler(
    private val receiver: SessionReplay,
) : Function2<SessionReplayConfig, SessionReplayConfig, Unit> {
    override fun invoke(oldConfig: SessionReplayConfig, newConfig: SessionReplayConfig) {
        receiver.onConfigChangedHandler(oldConfig, newConfig)
    }
}
