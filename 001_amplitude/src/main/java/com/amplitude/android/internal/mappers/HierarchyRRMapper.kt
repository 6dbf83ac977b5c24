package com.amplitude.android.internal.mappers

import com.amplitude.sessionreplay.transform.rrweb.RRMobileViewNode

/**
 * Helpers building pairs of a mapped RRMobileViewNode and its child hierarchy nodes.
 */
internal object HierarchyRRMapper {
    /**
     * One shared instance with no mapped node and no child hierarchy nodes.
     */
    internal val emptyNode = Pair<RRMobileViewNode?, List<HierarchyNode>>(null, listOf())

    internal fun leafNode(node: RRMobileViewNode) =
        Pair(node, listOf<HierarchyNode>())

    internal fun groupNode(node: RRMobileViewNode, children: List<HierarchyNode>) =
        node to children
}
