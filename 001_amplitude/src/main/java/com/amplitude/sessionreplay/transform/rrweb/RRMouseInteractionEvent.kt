/*
 * Wraps mouse interaction data as an incremental-snapshot event with a timestamp and sequence id.
 */
package com.amplitude.sessionreplay.transform.rrweb

class RRMouseInteractionEvent(mouseInteractionData: RRMouseInteractionData, timestamp: Long, sequenceId: Long) :
    RREvent(RREventType.IncrementalSnapshot.rawValue, timestamp, mouseInteractionData, sequenceId)
