/*
 * Gson-mapped record of one added node, with optional parent and next-sibling ids that default to
 * null.
 */
package com.amplitude.sessionreplay.transform.rrweb

import com.google.gson.annotations.SerializedName

class RRAddedNodeMutation(
    @SerializedName("node")
    val node: RRNode,
    @SerializedName("parentId")
    val parentId: Int? = null,
    @SerializedName("nextId")
    val nextId: Int? = null,
)
