package com.amplitude.android.internal.mappers

import com.amplitude.sessionreplay.transform.rrweb.RRMobileViewNode

/**
 * Represents a node in the view hierarchy mapping process.
 * Every node is mapped to a [RRMobileViewNode] and maintains an optional parent reference.
 */
internal sealed interface HierarchyNode {
    /**
     * Optional reference to the Node this object is mapped to in the actual Node tree.
     * This reference is used to establish parent-child relationships.
     */
    val parent: RRMobileViewNode?
}
