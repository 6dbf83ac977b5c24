/*
 * Builds a Meta event whose payload holds the href and the width and height under those keys.
 */
package com.amplitude.sessionreplay.transform.rrweb

internal class RRMetaEvent(
    width: Int,
    height: Int,
    timestamp: Long,
    href: String,
    sequenceId: Long,
) : RREvent(
    type = RREventType.Meta.rawValue,
    timestamp = timestamp,
    data = mapOf(
        "href" to href,
        "width" to width,
        "height" to height,
    ),
    sequenceId = sequenceId,
)
