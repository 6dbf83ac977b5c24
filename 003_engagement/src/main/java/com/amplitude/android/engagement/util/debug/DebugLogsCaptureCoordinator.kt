package com.amplitude.android.engagement.util.debug

/**
 * Single entry point for starting/stopping debug-log capture on all internal ring buffers.
 */
object DebugLogsCaptureCoordinator {
    /**
     * Every buffer gets the same flag, so all three start or stop capturing together.
     */
    fun setAllCapturing(enabled: Boolean) {
        DebugLogsBuffer.setCapturing(enabled)
        ViewHierarchyLogsBuffer.setCapturing(enabled)
        AnalyticsSdkCallsLogsBuffer.setCapturing(enabled)
    }
}
