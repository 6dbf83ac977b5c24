/*
 * Builds multi-line log text before boot, listing user ID, device ID, user properties and the
 * auto-refresh interval, which prints as null when unset.
 */
package com.amplitude.android.engagement

internal class BootMessage(
    private val userId: String,
    private val deviceId: String,
    private val userProperties: String,
    private val effectiveAutoRefresh: Int?
) : () -> String {
    override fun invoke(): String {
        // The raw string is not trimmed, so its indentation and line breaks appear in the output.
        return """
            "about to boot;
            -- userId=$userId,
            -- deviceId=$deviceId,
            -- userProperties=$userProperties,
            -- autoRefreshIntervalSeconds=$effectiveAutoRefresh
        """
    }
}
