/*
 * Adapts a SessionReplay instance into a two-argument callback that forwards the old and new
 * configuration, in that order, to the instance's change handler.
 */
package com.amplitude.android.sessionreplay

import com.amplitude.android.sessionreplay.config.SessionReplayConfig

// Bound reference to SessionReplay.onConfigChangedHandler
internal class BootstrapConfigChangeHandler(
    private val receiver: SessionReplay,
) : Function2<SessionReplayConfig, SessionReplayConfig, Unit> {
    override fun invoke(oldConfig: SessionReplayConfig, newConfig: SessionReplayConfig) {
        receiver.onConfigChangedHandler(oldConfig, newConfig)
    }
}
