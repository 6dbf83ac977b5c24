/*
 * Fixed log text for an onActivityChanged request, produced only when the lambda is called.
 */
package com.amplitude.android.engagement

internal val OnActivityChangedMessage: () -> String = { "AmplitudeEngagement.sdk#onActivityChanged()" }
