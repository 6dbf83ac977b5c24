/*
 * Removed node, named by its id. parentId stays null unless a caller passes it.
 */
package com.amplitude.sessionreplay.transform.rrweb

import com.google.gson.annotations.SerializedName

class RRRemovedNodeMutation(
    @SerializedName("id")
    val id: Int,
    @SerializedName("parentId")
    val parentId: Int? = null
)
