/*
 * Fixed log text for a closeAll request, produced only when the lambda is called.
 */
package com.amplitude.android.engagement

internal val CloseAllMessage: () -> String = { "AmplitudeEngagement.sdk#closeAll()" }
