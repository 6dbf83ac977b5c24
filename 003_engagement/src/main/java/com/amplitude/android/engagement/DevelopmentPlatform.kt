/*
 * Records which SDK the engagement code runs under (Android, React Native or Flutter), along with
 * a library name and version. The constructor is private, so instances come only from the
 * companion's android value and its factory functions.
 */
package com.amplitude.android.engagement

/**
 * Describes the development platform the SDK runs on.
 *
 * Two platforms are equal when their SDK type is equal.
 */
class DevelopmentPlatform private constructor(
    val sdk: SDKType,
    val library: String,
    val version: String,
) {
    /**
     * This is the SDK type string, for example "flutter" for a platform made by flutter(...).
     */
    val rawValue: String get() = sdk.type

    companion object {
        /**
         * Predefined development platform for the Android-native SDK.
         */
        val android: DevelopmentPlatform = DevelopmentPlatform(
            sdk = SDKType.Android,
            library = "amplitude-engagement-android",
            version = "3.11.0",
        )

        /**
         * The caller's version is stored as given; the library name is fixed for each platform.
         */
        fun reactNative(version: String): DevelopmentPlatform = DevelopmentPlatform(
            sdk = SDKType.ReactNative,
            library = "amplitude-engagement-react-native",
            version = version,
        )

        fun flutter(version: String): DevelopmentPlatform = DevelopmentPlatform(
            sdk = SDKType.Flutter,
            library = "amplitude-engagement-flutter",
            version = version,
        )
    }

    /**
     * Equality ignores library and version, so flutter("1.0") equals flutter("2.0").
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DevelopmentPlatform) return false
        return sdk == other.sdk
    }

    /**
     * Hashing only sdk keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int = sdk.hashCode()

    override fun toString(): String =
        "DevelopmentPlatform(sdk=$sdk, library=$library, version=$version)"
}
