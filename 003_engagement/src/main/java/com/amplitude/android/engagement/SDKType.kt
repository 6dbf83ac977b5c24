package com.amplitude.android.engagement

/**
 * SDK type of the development platform.
 */
enum class SDKType(val type: String) {
    /**
     * This string is what DevelopmentPlatform.rawValue returns.
     */
    ReactNative("react-native"),
    Flutter("flutter"),
    Android("android"),
}
