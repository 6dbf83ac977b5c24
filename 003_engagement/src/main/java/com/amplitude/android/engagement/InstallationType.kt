package com.amplitude.android.engagement

/**
 * Install mode of the SDK.
 */
internal enum class InstallationType(val displayName: String) {
    /**
     * Each displayName is the same text as its constant name.
     */
    Plugin("Plugin"),
    Standalone("Standalone"),
}
