/*
 * Serializable text change that pairs a node id with its new value.
 */
package com.amplitude.sessionreplay.transform.rrweb

import com.google.gson.annotations.SerializedName

class RRTextMutation(
    @SerializedName("id")
    val id: Int,
    @SerializedName("value")
    val value: String = ""
)
