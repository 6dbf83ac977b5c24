// Stand-in for the analytics SDK's plugin host (outside code).
package com.amplitude.core.platform

interface PluginHost {
    fun plugin(name: String): Plugin?
}
