/*
 * Builds a FullSnapshot event whose payload wraps the given node as the only child of a document
 * node with id mobileId, with an initial offset of left 0, top 0.
 */
package com.amplitude.sessionreplay.transform.rrweb

internal class RRFullSnapshotEvent(
    node: RRNode,
    timestamp: Long,
    sequenceId: Long,
    mobileId: Int,
) : RREvent(
    type = RREventType.FullSnapshot.rawValue,
    timestamp = timestamp,
    data = mapOf(
        "node" to RRDocumentNode(
            id = mobileId,
            childNodes = listOf(node),
        ),
        "initialOffset" to mapOf("left" to 0, "top" to 0),
    ),
    sequenceId = sequenceId,
)
