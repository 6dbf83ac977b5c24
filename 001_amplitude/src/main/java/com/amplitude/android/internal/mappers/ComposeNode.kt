package com.amplitude.android.internal.mappers

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutInfo
import com.amplitude.sessionreplay.transform.rrweb.RRMobileViewNode

/**
 * Hierarchy node wrapping a Jetpack Compose LayoutInfo.
 * Represents a single compose node to be mapped to an RRMobileViewNode.
 *
 * @property layoutNode Jetpack Compose reference object to access node data
 * @property parent parent node when this object is mapped to the actual Node tree
 * @property parentId id of the parent node
 * @property offset Offset of the node
 */
internal class ComposeNode(
    val layoutNode: LayoutInfo,
    override val parent: RRMobileViewNode? = null,
    val parentId: Int,
    val offset: Offset = Offset.Zero
) : HierarchyNode
