/*
 * Holds fixed values shared by the session replay code: view tag names, a blocked-view class name,
 * an API version, endpoint addresses, and prefixes for event properties and unsent-replay storage.
 */
package com.amplitude.android.sessionreplay

class Constants {
    companion object {
        val tagMask = "amp-mask"
        val tagUnmask = "amp-unmask"
        val tagBlock = "amp-block"
        /**
         * Unlike the three tag values above, this one names a view class.
         */
        val BlockedViewClass = "AmpBlockedView"

        val apiVersion = 2

        // Endpoints
        val sessionReplayServerUrl = "https://api-sr.amplitude.com/sessions/v2/track"
        /**
         * The regional and staging endpoints are separate values, and nothing here picks between
         * them.
         */
        val sessionReplayServerEuUrl = "https://api-sr.eu.amplitude.com/sessions/v2/track"
        val SessionReplayServerStagingUrl = "https://api-sr.stag2.amplitude.com/sessions/v2/track"
        val AnalyticsApiServerStagingUrl = "https://api.stag2.amplitude.com/2/httpapi"

        /** Generic Amplitude prefix. */
        val AmplitudePrefix = "[Amplitude]"

        /** Prefix of event properties. */
        val DefaultEventPropertyPrefix = AmplitudePrefix

        /** Prefix for unsent replay storage. */
        val StoragePrefix = "${AmplitudePrefix}_replay_unsent"
    }
}
