/*
 * Base node with an id and a type serialized by Gson. RRTextNode passes the Text code.
 */
package com.amplitude.sessionreplay.transform.rrweb

import com.google.gson.annotations.SerializedName

open class RRNode(
    @SerializedName("id")
    val id: Int,
    @SerializedName("type")
    val type: Int
)
