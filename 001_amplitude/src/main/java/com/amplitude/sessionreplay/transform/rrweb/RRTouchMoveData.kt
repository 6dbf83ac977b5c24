/*
 * Batch of touch positions, serialized with a source that defaults to the TouchMove code.
 */
package com.amplitude.sessionreplay.transform.rrweb

import com.google.gson.annotations.SerializedName

class RRTouchMoveData(
    @SerializedName("source") val source: Int = RRIncrementalSource.TouchMove.rawValue,
    @SerializedName("positions") val positions: List<RRTouchPosition>
)
