/*
 * Holds one pointer interaction as fields serialized by Gson. Callers that leave out source and
 * pointerType get the MouseInteraction and Touch codes.
 */
package com.amplitude.sessionreplay.transform.rrweb

import com.google.gson.annotations.SerializedName

class RRMouseInteractionData(
    @SerializedName("id") val id: Int,
    @SerializedName("type") val type: Int,
    @SerializedName("x") val x: Int,
    @SerializedName("y") val y: Int,
    @SerializedName("source") val source: Int = RRIncrementalSource.MouseInteraction.rawValue,
    @SerializedName("pointerType") val pointerType: Int = RRPointerType.Touch.rawValue
) {
    companion object {
        /**
         * The result comes from RRElementNode.currentBodyId and does not depend on pointerId.
         */
        fun getSafePointerId(pointerId: Int): Int {
            // Every call returns the same id while currentBodyId is unchanged, so all pointers map
            // to one value.
            return RRElementNode.currentBodyId
        }
    }
}
