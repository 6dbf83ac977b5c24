/*
 * Wraps touch-move data as an incremental-snapshot event with a timestamp and sequence id.
 */
package com.amplitude.sessionreplay.transform.rrweb

class RRTouchMoveEvent(mouseInteractionData: RRTouchMoveData, timestamp: Long, sequenceId: Long) :
    RREvent(RREventType.IncrementalSnapshot.rawValue, timestamp, mouseInteractionData, sequenceId)
