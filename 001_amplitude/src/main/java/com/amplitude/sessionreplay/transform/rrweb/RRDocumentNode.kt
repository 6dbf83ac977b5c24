/*
 * Document node of type Document whose children form the snapshot tree; compatMode defaults to
 * "BackCompat" unless a caller sets it.
 */
package com.amplitude.sessionreplay.transform.rrweb

import com.google.gson.annotations.SerializedName

class RRDocumentNode(
    id: Int,
    @SerializedName("childNodes")
    val childNodes: List<RRNode>,
    @SerializedName("compatMode")
    var compatMode: String? = "BackCompat",
) : RRNode(id, RRNodeType.Document.rawValue)
