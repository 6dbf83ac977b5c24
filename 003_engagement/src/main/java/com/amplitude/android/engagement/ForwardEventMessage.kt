/*
 * Builds log text for a forwardEvent request, embedding the event's string form.
 */
package com.amplitude.android.engagement

import com.amplitude.core.events.BaseEvent

internal class ForwardEventMessage(private val event: BaseEvent) : () -> String {
    override fun invoke(): String {
        return "AmplitudeEngagement.sdk#forwardEvent(event=$event)"
    }
}
