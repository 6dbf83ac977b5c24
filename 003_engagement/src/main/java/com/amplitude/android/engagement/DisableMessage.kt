/*
 * Fixed log text for a disable request, produced only when the lambda is called.
 */
package com.amplitude.android.engagement

internal val DisableMessage: () -> String = { "AmplitudeEngagement.sdk#disable()" }
