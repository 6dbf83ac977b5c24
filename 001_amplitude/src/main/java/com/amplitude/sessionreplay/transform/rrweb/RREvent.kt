/*
 * Base event record holding a numeric type, a timestamp, an optional payload and a sequence number
 * serialized as seqId.
 */
package com.amplitude.sessionreplay.transform.rrweb

import com.google.gson.annotations.SerializedName

open class RREvent(
    @SerializedName("type")
    val type: Int,
    @SerializedName("timestamp")
    val timestamp: Long,
    @SerializedName("data")
    val data: Any? = null,
    @SerializedName("seqId")
    val sequenceId: Long,
)
