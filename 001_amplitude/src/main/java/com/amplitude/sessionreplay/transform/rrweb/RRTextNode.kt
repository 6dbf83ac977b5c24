/*
 * Text node whose type is fixed to the Text code. textContent and isStyle can change later, and
 * isStyle stays null unless set.
 */
package com.amplitude.sessionreplay.transform.rrweb

import com.google.gson.annotations.SerializedName

class RRTextNode(
    id: Int,
    @SerializedName("textContent")
    var textContent: String,
    @SerializedName("isStyle")
    var isStyle: Boolean? = null
) : RRNode(id, RRNodeType.Text.rawValue)
