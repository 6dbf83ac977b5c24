package com.amplitude.sessionreplay.transform.rrweb

import com.google.gson.annotations.SerializedName

/**
 * Doctype is an Object that represents the DTD of the document.
 */
class RRDocumentTypeNode(
    id: Int,
    var name: String,
    @SerializedName("publicId")
    var publicId: String,
    @SerializedName("systemId")
    var systemId: String,
) : RRNode(id, RRNodeType.DocumentType.rawValue)
