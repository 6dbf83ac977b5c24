/*
 * Lets a SessionReplay's event-to-string conversion be passed as a plain function from RREvent to
 * String.
 */
package com.amplitude.android.sessionreplay

import com.amplitude.sessionreplay.transform.rrweb.RREvent

// Bound reference to SessionReplay.eventToJson
internal class EventToJsonFunction(private val receiver: SessionReplay) : Function1<RREvent, String> {
    override fun invoke(event: RREvent): String {
        return receiver.eventToJson(event)
    }
}
