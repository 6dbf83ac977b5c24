/*
 * Element node with a tag name, attributes, children and optional SVG, block and custom flags,
 * typed as Element; its companion exposes fixed node ids that callers share.
 */
package com.amplitude.sessionreplay.transform.rrweb

import com.google.gson.annotations.SerializedName

class RRElementNode(
    id: Int,
    @SerializedName("tagName")
    var tagName: String,
    @SerializedName("attributes")
    var attributes: Map<String, Any?> = emptyMap(),
    @SerializedName("childNodes")
    val childNodes: List<RRNode> = emptyList(),
    @SerializedName("isSVG")
    var isSVG: Boolean? = null,
    @SerializedName("needBlock")
    var needBlock: Boolean? = null,
    @SerializedName("isCustom")
    var isCustom: Boolean? = null,
) : RRNode(id, RRNodeType.Element.rawValue) {

    internal companion object {

        /**
         * These are read through getters on each access, so callers see 0 for the body id, 1 for
         * the style id and 2 for the root id.
         */
        val currentBodyId: Int get() = _bodyNodeId
        val currentStyleNodeId: Int get() = _styleNodeId
        private var _bodyNodeId = 0
        private const val _styleNodeId = 1
        private var _srRootNodeId = 2
        val SRRootNodeId: Int get() = _srRootNodeId
    }
}
