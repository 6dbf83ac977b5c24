/*
 * Tabs of the debug panel, each with the title it displays.
 */
package com.amplitude.android.engagement.ui.debug

enum class DebugTab(val title: String) {
    DETAILS("Details"),
    LOGS("Logs"),
    SETUP("Setup"),
}
