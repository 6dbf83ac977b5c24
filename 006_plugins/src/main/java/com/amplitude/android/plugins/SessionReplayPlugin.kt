/*
 * Builds a session replay plugin by applying a configuration lambda to a new default
 * Configuration.
 */
package com.amplitude.android.plugins

import android.content.Context
import com.amplitude.android.sessionreplay.SessionReplay

/**
 * The lambda runs once through apply, before the result is passed with the context to the
 * Configuration-taking SessionReplayPlugin.
 */
fun SessionReplayPlugin(context: Context, configure: SessionReplay.Configuration.() -> Unit) = SessionReplayPlugin(
    context,
    SessionReplay.Configuration().apply(configure),
)
