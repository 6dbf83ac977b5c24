// Stand-in for the analytics SDK's event plugin (outside code): a plugin the host can flush.
package com.amplitude.core.platform

interface EventPlugin : Plugin {
    fun flush() {}
}
