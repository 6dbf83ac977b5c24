/*
 * Gson-mapped change of attributes on the node with the given id; the attribute map defaults to
 * empty.
 */
package com.amplitude.sessionreplay.transform.rrweb

import com.google.gson.annotations.SerializedName

class RRAttributionMutation(
    @SerializedName("id")
    val id: Int,
    @SerializedName("attributes")
    val attributes: Map<String, Any?> = mutableMapOf(),
)
