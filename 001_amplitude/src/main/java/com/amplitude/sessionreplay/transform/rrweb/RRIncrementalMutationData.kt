/*
 * Payload of an incremental snapshot listing added, removed and attribute-changed nodes plus text
 * changes; source defaults to the Mutation code. The three node lists may be null but default to
 * empty, while texts can't be null.
 */
package com.amplitude.sessionreplay.transform.rrweb

import com.google.gson.annotations.SerializedName

internal class RRIncrementalMutationData(
    @SerializedName("adds")
    val adds: List<RRAddedNodeMutation>? = listOf(),
    @SerializedName("removes")
    val removes: List<RRRemovedNodeMutation>? = listOf(),
    @SerializedName("attributes")
    val attributes: List<RRAttributionMutation>? = listOf(),
    @SerializedName("source")
    val source: Int = RRIncrementalSource.Mutation.rawValue,
    @SerializedName("texts")
    val texts: List<RRTextMutation> = listOf(),
    @SerializedName("isAttachIframe")
    val isAttachIframe: Boolean? = null,
)
