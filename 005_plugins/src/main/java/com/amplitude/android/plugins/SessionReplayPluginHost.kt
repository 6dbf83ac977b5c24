package com.amplitude.android.plugins

import com.amplitude.android.sessionreplay.SessionReplay
import com.amplitude.core.platform.PluginHost

// Session Replay client of the plugin registered under this name, or null if none is installed.
public val PluginHost.sessionReplay: SessionReplay?
    get() = (plugin(SessionReplayPlugin.PLUGIN_NAME) as? SessionReplayPlugin)?.sessionReplayClient
