/*
 * Lets a Pack instance's packing be passed as a plain function from RREvent to String.
 */
package com.amplitude.android.sessionreplay

import com.amplitude.sessionreplay.transform.rrweb.RREvent

// Bound reference to Pack.pack
internal class PackFunction(private val receiver: Pack) : Function1<RREvent, String> {
    override fun invoke(event: RREvent): String {
        return receiver.pack(event)
    }
}
