/*
 * Fixed log text for an enable request, produced only when the lambda is called.
 */
package com.amplitude.android.engagement

internal val EnableMessage: () -> String = { "AmplitudeEngagement.sdk#enable()" }
