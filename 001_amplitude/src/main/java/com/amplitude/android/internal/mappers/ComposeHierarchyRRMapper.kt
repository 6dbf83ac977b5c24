/*
 * Turns one Compose layout node into a session replay view node and returns it together with the
 * hierarchy nodes to visit next. mapComposeNode runs the node's modifiers through process to get a
 * mask mode, a label, scroll offsets and a running alpha. It then builds the RRMobileViewNode and
 * attaches it to the parent. From there it stops for blocked nodes, hands interop nodes to an
 * Android view walk, or goes on to the children it has cached. ComposeNodeCache, keyed by mapped
 * id and owner id, keeps each node's modifier hash codes and a weak reference to its children.
 * extractModifierNodes and findDrawableNode decide whether a bitmap rendering is requested.
 */
package com.amplitude.android.internal.mappers

import android.view.View
import androidx.compose.foundation.ScrollState
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.layout.ModifierInfo
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.InteroperableComposeUiNode
import androidx.compose.ui.platform.InspectableValue
import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.internal.caching.ViewCache
import com.amplitude.android.sessionreplay.Constants
import com.amplitude.android.sessionreplay.compose.ComposeNodeCache
import com.amplitude.android.sessionreplay.compose.ComposeNodeData
import com.amplitude.android.sessionreplay.compose.ComposeUtils.child
import com.amplitude.android.sessionreplay.compose.ComposeUtils.delegate
import com.amplitude.android.sessionreplay.compose.ComposeUtils.kindSet
import com.amplitude.android.sessionreplay.compose.ComposeUtils.layoutNodeZChildrenMethod
import com.amplitude.android.sessionreplay.compose.ComposeUtils.nodeChain
import com.amplitude.android.sessionreplay.compose.ComposeUtils.nodeChainHead
import com.amplitude.android.sessionreplay.compose.MaskElement
import com.amplitude.android.sessionreplay.extensions.shouldCapture
import com.amplitude.common.Logger
import com.amplitude.sessionreplay.transform.rrweb.RRMobileViewNode
import java.lang.ref.WeakReference

/**
 * Holds no per-call state; everything that persists between passes goes through viewCache (ids,
 * bitmap renderings) and nodeCache (modifier hashes, children).
 */
internal class ComposeHierarchyRRMapper(
    private val logger: SessionReplayLogger,
    private val viewCache: ViewCache,
    private val nodeCache: ComposeNodeCache
) {

    companion object {
        private const val BACKWARDS_COMPAT_NODE_NAME = "BackwardsCompatNode"
        /**
         * canDrawNode compares a BackwardsCompatNode's kind set against this exact value and
         * rejects every other value, including a missing one.
         */
        private const val DRAW_KIND_SET_ID = 4
        private const val UNKNOWN_CLASS_NAME = "unknown"

        // Modifier names
        private const val LAYOUT_ID_NAME = "layoutId"
        private const val LAYOUT_IN_SCROLL_NAME = "layoutInScroll"
        private const val IS_VERTICAL_PARAM = "isVertical"
        private const val STATE_PARAM = "state"
        private const val GRAPHICS_LAYER_NAME = "graphicsLayer"
        private const val ALPHA_PARAM = "alpha"
        private const val BLOCK_PARAM = "block"
        private const val TRANSLATION_X_PARAM = "translationX"
        private const val TRANSLATION_Y_PARAM = "translationY"
    }

    /**
     * Returns emptyNode for nodes that shouldCapture rejects, a leaf for blocked nodes, a group
     * with one AndroidViewNode for interop nodes, and otherwise a group holding the cached
     * children.
     */
    fun mapComposeNode(hierarchyNode: ComposeNode): Pair<RRMobileViewNode?, List<HierarchyNode>> {
        val currentNode = hierarchyNode.layoutNode

        // Skip nodes that should not be captured
        if (!currentNode.shouldCapture()) {
            return HierarchyRRMapper.emptyNode
        }

        val mobileId = viewCache.getMappedId(currentNode)
        val parentRRNode = hierarchyNode.parent
        val hostViewTopLeft = currentNode.coordinates.boundsInParent().topLeft

        val outerChainInfo = currentNode.getModifierInfo()
        // The first modifier's coordinates give where the content really sits inside the host;
        // with no modifiers this falls back to the node's own bounds.
        val innerChain = outerChainInfo.firstOrNull()

        val bounds = currentNode.coordinates.boundsInParent()
        val realBoundsInHostView = innerChain
            ?.coordinates
            ?.boundsInParent()
            ?: bounds

        // Children receive this as their offset. For example, host top-left (10,20) and real
        // top-left (14,26) give (-4,-6).
        val offset = hostViewTopLeft - realBoundsInHostView.topLeft
        // With no modifiers, realBoundsInHostView already equals bounds, so both branches give the
        // same rectangle.
        val drawBounds = if (outerChainInfo.isEmpty()) {
            bounds
        } else {
            realBoundsInHostView
        }
        // hierarchyNode.offset is the value the parent computed at its own step 77, so positions
        // accumulate down the tree.
        val modifiedAbsoluteBounds = drawBounds.translate(hierarchyNode.offset)

        // The parent's contentAlpha seeds the alpha product; a root node starts from 1.
        val processResult = process(outerChainInfo, parentRRNode?.contentAlpha ?: 1f)

        // Save the original mask mode (can be set at this level or inherited from parent)
        val originalMaskMode = if (parentRRNode?.maskMode == Constants.tagMask) {
            Constants.tagMask
        } else {
            processResult.modifierMask ?: parentRRNode?.maskMode
        }

        val isBlocked = originalMaskMode == Constants.tagBlock

        val interopView = currentNode.getInteropView()

        val rrNode = RRMobileViewNode(
            mobileId = mobileId,
            viewClassName = processResult.label,
            isBlocked = isBlocked,
            x = modifiedAbsoluteBounds.left.toInt(),
            y = modifiedAbsoluteBounds.top.toInt(),
            width = modifiedAbsoluteBounds.width.toInt(),
            height = modifiedAbsoluteBounds.height.toInt(),
            maskMode = originalMaskMode,
            scrollX = processResult.scrollX,
            scrollY = processResult.scrollY,
            contentAlpha = processResult.contentAlpha,
            alpha = processResult.contentAlpha
        )

        // Attached before the early returns, so blocked and interop nodes still appear under their
        // parent.
        parentRRNode?.addChildNode(rrNode)

        // If should block -> skip everything else (children don't matter)
        if (rrNode.isBlocked) {
            // A blocked node is recorded with its bounds only; none of its children are visited.
            return HierarchyRRMapper.leafNode(rrNode)
        }

        if (interopView != null) {
            // The interop view is walked as an Android view with rrNode as its parent; Compose
            // children of this node are not visited.
            val hierarchyNodes = listOf<HierarchyNode>(AndroidViewNode(interopView, rrNode))
            return HierarchyRRMapper.groupNode(rrNode, hierarchyNodes)
        }

        val modifierHashCodes = processResult.modifierDataList.map { it.hashCode }

        val nodeDataKey = mobileId

        val ownerId = hierarchyNode.parentId
        // Cached node data is created only the first time this node is seen
        val nodeData = nodeCache.getNodeData(nodeDataKey, ownerId) {
            ComposeNodeData(
                modifierHashCodes,
                WeakReference(currentNode.layoutNodeZChildrenMethod())
            )
        }
        // List equality compares element by element, so reordering, adding or removing a modifier
        // all count as a change.
        val modifierHashesDifferent = nodeData.modifierHashCodes != modifierHashCodes
        if (modifierHashesDifferent && logger.isLogModeEnabled(Logger.LogMode.DEBUG)) {
            val cached = nodeData.modifierHashCodes
            val current = modifierHashCodes
            // Finds the first position where the cached list disagrees. If the current list only
            // appends to an equal cached prefix, for example cached [a,b] and current [a,b,c], the
            // index stays -1 and nothing is logged.
            var differenceIndex = -1
            for (i in cached.indices) {
                if (i >= current.size || cached[i] != current[i]) {
                    differenceIndex = i
                    break
                }
            }

            if (differenceIndex >= 0) {
                logger.debug("Modifier hash changed for node: $mobileId, layoutInfo: $currentNode, modifiers: ${outerChainInfo.map { it.modifier }} ")
            }
        }

        if (modifierHashesDifferent) {
            // The copy keeps the existing childrenRef and replaces only the hash codes.
            nodeCache.saveNodeData(nodeDataKey, ownerId, nodeData.copy(modifierHashCodes = modifierHashCodes))
        }

        // Pair each modifier with its node in the chain and look for drawable nodes
        var hasDrawNodes: Boolean = false
        // Pairs modifier nodes with modifier data by position; zip stops at the shorter list. Each
        // pair keeps its drawable node, or null.
        val modifierNodeList = extractModifierNodes(currentNode.nodeChain())
            .zip(processResult.modifierDataList)
            .map { (modifierNode, modifierData) ->
                val drawNode = findDrawableNode(modifierNode)
                if (drawNode != null) {
                    hasDrawNodes = true
                }
                ModifierNodeData(modifierData, drawNode)
            }

        // A bitmap rendering is only requested when at least one paired modifier has a drawable
        // node. The call passes the parent's contentAlpha, not the one this node accumulated.
        if (hasDrawNodes) {
            rrNode.transientProps.bitmapRendering =
                viewCache.getComposeBitmapRendering(
                    uniqueId = rrNode.mobileId,
                    compositionData = CompositionData(
                        nodeName = rrNode.viewClassName,
                        width = rrNode.width,
                        height = rrNode.height,
                        density = currentNode.density,
                        layoutDirection = currentNode.layoutDirection,
                        offset = realBoundsInHostView.topLeft,
                        nodes = modifierNodeList,
                        contentAlpha = parentRRNode?.contentAlpha ?: 1f
                    ),
                    hashChanged = modifierHashesDifferent,
                    maskMode = rrNode.maskMode
                )
        }

        // Get cached children from ComposeNodeData, or none if not yet populated
        val cachedChildren = nodeData.childrenRef.get()

        // Children get the same owner id as this node, so one owner id runs down the whole
        // subtree.
        val childOwnerId = hierarchyNode.parentId
        // Convert cached children back to ComposeNode with proper parent and offset
        val nextComposeNodeList = if (cachedChildren != null) {
            (0 until cachedChildren.size).map { i ->
                ComposeNode(
                    layoutNode = cachedChildren[i],
                    parent = rrNode,
                    offset = offset,
                    parentId = childOwnerId
                )
            }
        } else {
            emptyList()
        }
        return HierarchyRRMapper.groupNode(
            node = rrNode,
            children = nextComposeNodeList
        )
    }

    /**
     * Walks the modifiers in chain order, building one ModifierData per modifier and folding mask,
     * label, scroll and alpha across them.
     */
    private fun process(
        modifierInfoList: List<ModifierInfo>,
        parentContentAlpha: Float
    ): ModifierProcessingResult {
        var modifierMask: String? = null
        var label: String? = null
        var contentAlpha = parentContentAlpha
        var scrollX = 0
        var scrollY = 0

        val modifierDataList = modifierInfoList.map { modifierInfo ->
            val modifier = modifierInfo.modifier
            val inspectableModifier = modifier as? InspectableValue
            val modifierHash = modifier.hashCode()
            var graphicsLayerScope: GraphicsLayerScope? = null

            // Only the first MaskElement in the chain sets the mask; later ones are ignored.
            if (modifierMask == null && modifier is MaskElement) {
                modifierMask = modifier.mode
            }

            if (inspectableModifier != null) {
                when (inspectableModifier.nameFallback) {
                    LAYOUT_ID_NAME -> {
                        // A later layoutId overwrites an earlier one, and a non-String value
                        // resets the label to null, which becomes UNKNOWN_CLASS_NAME.
                        label = inspectableModifier.valueOverride as? String
                    }
                    LAYOUT_IN_SCROLL_NAME -> {
                        val elements = inspectableModifier.inspectableElements.associate { it.name to it.value }
                        // A missing or non-Boolean isVertical counts as horizontal. The scroll
                        // value then lands in scrollX, and the last scroll modifier wins.
                        val isVertical = elements[IS_VERTICAL_PARAM] as? Boolean ?: false
                        val scrollState = elements[STATE_PARAM] as? ScrollState
                        scrollState?.value?.let {
                            if (isVertical) {
                                scrollY = it
                            } else {
                                scrollX = it
                            }
                        }
                    }
                    GRAPHICS_LAYER_NAME -> {
                        val elements = inspectableModifier.inspectableElements.associate { it.name to it.value }
                        // The lambda form is run against a fresh scope to read the values it sets.
                        // The parameter form uses alpha 1 and translation 0 for any missing entry.
                        val block = elements[BLOCK_PARAM] as? GraphicsLayerScope.() -> Unit
                        if (block != null) {
                            graphicsLayerScope = GraphicsLayerScope()
                            block(graphicsLayerScope)
                        } else {
                            val alpha = elements[ALPHA_PARAM] as? Float ?: 1f
                            val translationX = elements[TRANSLATION_X_PARAM] as? Float ?: 0f
                            val translationY = elements[TRANSLATION_Y_PARAM] as? Float ?: 0f
                            graphicsLayerScope = GraphicsLayerScope().apply {
                                this.alpha = alpha
                                this.translationX = translationX
                                this.translationY = translationY
                            }
                        }
                    }
                    else -> { /* Not a modifier we need to process */ }
                }
            }

            if (graphicsLayerScope != null) {
                // Alphas multiply. For example, a parent at 0.5 and a graphicsLayer alpha of 0.4
                // give 0.2.
                contentAlpha *= graphicsLayerScope.alpha
            }
            ModifierData(
                info = modifierInfo,
                hashCode = modifierHash,
                inspectableValue = inspectableModifier,
                graphicsLayerScope = graphicsLayerScope
            )
        }

        return ModifierProcessingResult(
            modifierDataList = modifierDataList,
            modifierMask = modifierMask,
            label = label ?: UNKNOWN_CLASS_NAME,
            contentAlpha = contentAlpha,
            scrollX = scrollX,
            scrollY = scrollY
        )
    }

    /**
     * Starts at the chain head and follows child() until it returns null. A null chain or a null
     * head gives an empty list.
     */
    private fun extractModifierNodes(nodeChain: Any?): List<Modifier.Node> {
        val head = nodeChain?.nodeChainHead()

        return generateSequence(head) { node -> node.child() }
            .toList()
    }

    /**
     * Follows delegate() links recursively until it reaches a draw node that canDrawNode accepts,
     * or returns null at the first node that neither draws nor delegates.
     */
    private fun findDrawableNode(node: Modifier.Node): DrawModifierNode? {
        return when (node) {
            is DrawModifierNode -> {
                // Drop draw nodes that canDrawNode rejects
                if (canDrawNode(node)) {
                    node
                } else {
                    null
                }
            }
            is DelegatingNode -> {
                val delegate = node.delegate()
                if (delegate != null) {
                    findDrawableNode(delegate)
                } else {
                    null
                }
            }
            else -> null
        }
    }

    private fun canDrawNode(node: DrawModifierNode): Boolean {
        // The check uses the simple class name of the wrapped node, so only classes named exactly
        // BackwardsCompatNode are filtered.
        val name = node.node.javaClass.simpleName
        // A "BackwardsCompatNode" only counts when its kind set equals DRAW_KIND_SET_ID;
        // all other draw nodes are allowed
        if (name == BACKWARDS_COMPAT_NODE_NAME) {
            val kindSet = node.node.kindSet()
            if (kindSet == null || kindSet != DRAW_KIND_SET_ID) {
                return false
            }
        }
        return true
    }
}

/**
 * Helper to get interop view from Jetpack Compose's LayoutInfo.
 */
@OptIn(InternalComposeUiApi::class)
internal fun LayoutInfo.getInteropView(): View? =
    (this as? InteroperableComposeUiNode)?.getInteropView()
