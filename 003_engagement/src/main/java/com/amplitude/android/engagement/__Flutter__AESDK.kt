package com.amplitude.android.engagement

import android.content.Context
import com.amplitude.android.engagement.ui.anchoring.FlutterElementStore

/**
 * Entry point used by the Flutter SDK; creates an instance that reports
 * the Flutter development platform with the given platform version.
 */
class __Flutter__AESDK private constructor(
    context: Context,
    apiKey: String,
    options: AmplitudeInitOptions = AmplitudeInitOptions(),
    platform: DevelopmentPlatform,
) : AmplitudeEngagementImpl(context, apiKey, options, platform) {
    /** The Flutter SDK hands on the positions of its anchor elements, which anchoring looks up by selector. */
    fun updateViewElements(viewElements: List<Map<String, Any?>>) = FlutterElementStore.update(viewElements)

    companion object {
        /**
         * invoke lets callers write __Flutter__AESDK(...) as if calling a constructor. Unlike the
         * React Native entry point, platformVersion has no default. The private constructor is
         * passed as the factory, so instances come only from makeAmplitudeEngagementInstance.
         */
        operator fun invoke(
            context: Context,
            apiKey: String,
            options: AmplitudeInitOptions = AmplitudeInitOptions(),
            platformVersion: String,
        ): AmplitudeEngagement =
            AmplitudeEngagement.makeAmplitudeEngagementInstance(
                context = context,
                apiKey = apiKey,
                options = options,
                factory = ::__Flutter__AESDK,
                platform = DevelopmentPlatform.flutter(platformVersion),
            )
    }
}
