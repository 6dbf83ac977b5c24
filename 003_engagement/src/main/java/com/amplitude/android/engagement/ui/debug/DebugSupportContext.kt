package com.amplitude.android.engagement.ui.debug

/**
 * Snapshot of the debug panel state handed to support, with display defaults for
 * missing values.
 */
data class DebugSupportContext(
    val nudgeTitle: String = "",
    val variantId: String = "-",
    val projectApiKey: String = "-",
    val stepSummary: String = "-",
    val userId: String = "No user",
    val screen: String = "No screen detected",
    val userDeviceProperties: Map<String, String> = emptyMap(),
)
