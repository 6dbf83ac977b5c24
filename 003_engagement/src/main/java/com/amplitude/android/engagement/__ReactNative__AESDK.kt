package com.amplitude.android.engagement

import android.content.Context

/**
 * Entry point used by the React Native SDK; creates an instance that reports
 * the React Native development platform with the given platform version.
 */
class __ReactNative__AESDK private constructor(
    context: Context,
    apiKey: String,
    options: AmplitudeInitOptions = AmplitudeInitOptions(),
    platform: DevelopmentPlatform,
) : AmplitudeEngagementImpl(context, apiKey, options, platform) {
    companion object {
        /**
         * invoke lets callers write __ReactNative__AESDK(...) as if calling a constructor. When
         * platformVersion is omitted, an empty string is passed as the reported version. The
         * private constructor is passed as the factory, so instances come only from
         * makeAmplitudeEngagementInstance.
         */
        operator fun invoke(
            context: Context,
            apiKey: String,
            options: AmplitudeInitOptions = AmplitudeInitOptions(),
            platformVersion: String = "",
        ): AmplitudeEngagement =
            AmplitudeEngagement.makeAmplitudeEngagementInstance(
                context = context,
                apiKey = apiKey,
                options = options,
                factory = ::__ReactNative__AESDK,
                platform = DevelopmentPlatform.reactNative(platformVersion),
            )
    }
}
