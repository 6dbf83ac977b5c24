/*
 * Wraps mutation data as the payload of an IncrementalSnapshot event with the given timestamp and
 * sequence number.
 */
package com.amplitude.sessionreplay.transform.rrweb

internal class RRIncrementalSnapshotEvent(
    mutationData: RRIncrementalMutationData,
    timestamp: Long,
    sequenceId: Long,
) : RREvent(
    type = RREventType.IncrementalSnapshot.rawValue,
    timestamp = timestamp,
    data = mutationData,
    sequenceId = sequenceId,
)
