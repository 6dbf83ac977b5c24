/*
 * Turns one Android View into a session-replay wireframe node and hands back the children still to
 * be mapped, so a caller can walk the view tree one node at a time. mapAndroidViewNode drives each
 * step: it registers WebViews, then builds the node through getMobileViewNode, which also links
 * the node under its parent and works out its mask mode from the parent's. It then returns empty,
 * leaf or group output. ViewGroup children become AndroidViewNode or ComposeNode entries, while
 * leaf views and non-color backgrounds get a bitmap rendering from viewCache. Ids come from
 * viewCache and are released, along with Compose owner caches, when views detach.
 */
package com.amplitude.android.internal.mappers

import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.children
import androidx.core.view.doOnDetach
import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.internal.caching.ViewCache
import com.amplitude.android.internal.mappers.HierarchyRRMapper.emptyNode
import com.amplitude.android.internal.mappers.HierarchyRRMapper.groupNode
import com.amplitude.android.internal.mappers.HierarchyRRMapper.leafNode
import com.amplitude.android.internal.webview.WebViewManager
import com.amplitude.android.sessionreplay.Constants
import com.amplitude.android.sessionreplay.compose.ComposeNodeCache
import com.amplitude.android.sessionreplay.compose.ComposeUtils
import com.amplitude.android.sessionreplay.compose.ComposeUtils.getRootNode
import com.amplitude.android.sessionreplay.compose.ComposeUtils.mightBeComposeView
import com.amplitude.android.sessionreplay.extensions.isBlocked
import com.amplitude.android.sessionreplay.extensions.isHierarchyRoot
import com.amplitude.android.sessionreplay.extensions.isMasked
import com.amplitude.android.sessionreplay.extensions.isUnmasked
import com.amplitude.android.sessionreplay.extensions.shouldCapture
import com.amplitude.sessionreplay.transform.rrweb.RRMobileViewNode

/**
 * captureWebViews controls both WebView registration and rrweb injection; when it is false, a
 * WebView is mapped like any other ViewGroup.
 */
internal class AndroidViewHierarchyRRMapper(
    private val logger: SessionReplayLogger,
    val viewCache: ViewCache,
    private val webViewManager: WebViewManager,
    val nodeCache: ComposeNodeCache,
    private val captureWebViews: Boolean,
) {
    /**
     * Returns the mapped node paired with the child hierarchy nodes still to visit. A blocked view
     * or an unmasked captured WebView still gets a node but no children, so nothing below it is
     * captured.
     */
    fun mapAndroidViewNode(hierarchyNode: AndroidViewNode): Pair<RRMobileViewNode?, List<HierarchyNode>> {
        val view = hierarchyNode.view
        // This runs before the capture check, so a hidden WebView is still registered with the
        // manager and given an id.
        registerWebViewIfNecessary(view = view)
        // ignore the view and all its children if it should not be captured
        if (!view.shouldCapture()) {
            logger.debug { "View is not visible. Skipping. ${hierarchyNode.view::class.simpleName}" }
            return emptyNode
        }

        // Building the node already adds it to the parent, so a blocked view still appears in the
        // tree, only without its subtree.
        val node = getMobileViewNode(view = view, viewNode = hierarchyNode)
        if (node.isBlocked) {
            // we will not traverse down any view which is blocked
            return leafNode(node)
        }
        // A WebView that is not unmasked, or any WebView when WebView capture is off, falls
        // through. WebView is a ViewGroup, so it takes the group branch below.
        if (captureWebViews && view is WebView && node.maskMode == Constants.tagUnmask) {
            // Unmasked webview, we should inject the rrweb snapshot job.
            webViewManager.injectRrwebIfNecessary(view, node.mobileId)
            return leafNode(node)
        }

        return when (view) {
            is ViewGroup -> {
                applyViewGroupBackground(node, view)
                val children =
                    view.children
                        .mapNotNull {
                            // Either Android View or ComposeView
                            if (ComposeUtils.isComposeAvailable && it.mightBeComposeView) {
                                // When the Compose host detaches, cached Compose nodes kept under
                                // this group's id are cleared.
                                it.doOnDetach {
                                    nodeCache.clearOwnerCache(node.mobileId)
                                }
                                // A Compose child that yields no root node is dropped from the
                                // children list by mapNotNull.
                                val rootNode = it.getRootNode() ?: return@mapNotNull null
                                ComposeNode(rootNode, node, node.mobileId)
                            } else {
                                AndroidViewNode(it, node)
                            }
                        }.toList()
                groupNode(node, children)
            }
            else -> {
                // Non-group views are drawn from a bitmap rendering held in viewCache, which is
                // given the node's resolved mask mode.
                node.transientProps.bitmapRendering =
                    viewCache.getAndroidViewBitmapRendering(view, node.mobileId, node.maskMode)
                leafNode(node)
            }
        }
    }

    /**
     * The detach hook is registered inside the id callback, so it is added once per handed-out id.
     */
    private fun getNodeId(view: View): Int =
        // The mapped id is released once the view is detached
        viewCache.getMappedId(view) {
            view.doOnDetach {
                viewCache.removeMappedId(view)
            }
        }

    private fun getMobileViewNode(
        view: View,
        viewNode: AndroidViewNode,
    ): RRMobileViewNode {
        val parent = viewNode.parent
        // assumes that displays always start as a top level element (pos x and y: 0, 0)
        val windowLoc = IntArray(2)
        // Only a hierarchy root takes its screen position. Every other view keeps offset 0, 0, so
        // its x and y stay relative to its parent's left and top.
        if (view.isHierarchyRoot()) {
            view.getLocationOnScreen(windowLoc)
        }
        val density = view.context.resources.displayMetrics.density

        val nodeId = getNodeId(view)
        val parentMaskMode = parent?.maskMode
        // The view's own mask flag wins. An unmask flag applies unless the parent is masked, and
        // no flag inherits the parent's mode. Example: parent tagMask with the view unmasked gives
        // tagMask; no parent and no flags gives null.
        val nodeMaskMode =
            when (
                view.isMasked().let { isMasked ->
                    if (isMasked) {
                        Constants.tagMask
                    } else {
                        view.isUnmasked().let { isUnmasked ->
                            when {
                                isUnmasked -> Constants.tagUnmask
                                else -> null
                            }
                        }
                    }
                }
            ) {
                null -> parentMaskMode
                Constants.tagMask -> Constants.tagMask
                Constants.tagUnmask ->
                    when (parentMaskMode) {
                        Constants.tagMask -> Constants.tagMask
                        else -> Constants.tagUnmask
                    }
                else -> parentMaskMode
            }

        // WebView geometry is divided by density, and density is kept as zoom. For example, left
        // 300 px at density 3.0 gives x 100. Other views keep raw pixel values plus the root's
        // screen offset.
        val wireFrameNode =
            when (view) {
                is WebView -> {
                    // When a view should be rendered as an iFrame, we may be lacking some internal information like
                    // child element positions and sizes.
                    // In this case, they are left blank.
                    RRMobileViewNode(
                        mobileId = nodeId,
                        viewClassName =
                            view.javaClass.name, // when type is Android, the concept itself is different
                        isBlocked = view.isBlocked(),
                        tagName = "iframe",
                        x = (view.left.toFloat() / density).toInt(),
                        y = (view.top.toFloat() / density).toInt(),
                        z = view.z,
                        width = (view.width.toFloat() / density).toInt(),
                        height = (view.height.toFloat() / density).toInt(),
                        scrollX = 0,
                        scrollY = 0,
                        matrix = Matrix(view.matrix),
                        maskMode = nodeMaskMode,
                        clipChildren = false,
                        zoom = density,
                        alpha = view.alpha,
                    )
                }
                else -> {
                    // clipChildren is false for any view that is not a ViewGroup, and the matrix
                    // is copied into a new Matrix rather than shared with the view.
                    RRMobileViewNode(
                        mobileId = nodeId,
                        viewClassName = view::class.java.name, // when type is Android, the concept itself is different
                        isBlocked = view.isBlocked(),
                        tagName = "div",
                        x = view.left + windowLoc[0],
                        y = view.top + windowLoc[1],
                        z = view.z,
                        width = view.width,
                        height = view.height,
                        scrollX = view.scrollX,
                        scrollY = view.scrollY,
                        matrix = Matrix(view.matrix),
                        maskMode = nodeMaskMode,
                        clipChildren = (view as? ViewGroup)?.clipChildren ?: false,
                        alpha = view.alpha,
                    )
                }
            }
        // The node is attached to its parent at creation, even if it later turns out blocked. A
        // root view with no parent stays unattached and is only returned.
        parent?.addChildNode(wireFrameNode)
        return wireFrameNode
    }

    private fun applyViewGroupBackground(
        node: RRMobileViewNode,
        viewGroup: ViewGroup,
    ) {
        val drawable = viewGroup.background
        (drawable as? ColorDrawable)?.color?.also {
            node.backgroundColor = it
        } ?: run {
            node.transientProps.bitmapRendering =
                viewCache.getAndroidViewBitmapRendering(viewGroup, node.mobileId, node.maskMode)
        }
    }

    private fun registerWebViewIfNecessary(view: View) {
        if (!captureWebViews || view !is WebView) return
        // Registration uses the same id lookup that getMobileViewNode uses for this view.
        webViewManager.registerWebView(view, getNodeId(view))
    }
}
