/*
 * Maps a View tree into one RRMobileViewNode tree within a 10 ms budget. create takes nodes from a
 * queue, sends each one to the Android or Compose mapper according to its type, and queues the
 * children that mapper returns. Both mappers are built lazily and share one ComposeNodeCache.
 */
package com.amplitude.android.sessionreplay

import android.view.View
import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.internal.caching.ViewCache
import com.amplitude.android.internal.mappers.AndroidViewHierarchyRRMapper
import com.amplitude.android.internal.mappers.AndroidViewNode
import com.amplitude.android.internal.mappers.ComposeHierarchyRRMapper
import com.amplitude.android.internal.mappers.ComposeNode
import com.amplitude.android.internal.mappers.HierarchyNode
import com.amplitude.android.internal.webview.WebViewManager
import com.amplitude.android.sessionreplay.compose.ComposeNodeCache
import com.amplitude.sessionreplay.transform.rrweb.RRMobileViewNode

internal class Snapshot(
    private val logger: SessionReplayLogger,
    private val viewCache: ViewCache,
    private val webViewManager: WebViewManager,
    private val captureWebViews: Boolean,
) {
    private val nodeCache by lazy {
        ComposeNodeCache()
    }
    private val androidMapper by lazy {
        AndroidViewHierarchyRRMapper(logger, viewCache, webViewManager, nodeCache, captureWebViews)
    }
    private val composeMapper by lazy {
        ComposeHierarchyRRMapper(logger, viewCache, nodeCache)
    }

    fun create(root: View): Result<RRMobileViewNode> {
        var rootNode: RRMobileViewNode? = null
        val processingQueue = ArrayDeque<HierarchyNode>()
        val startTime = System.currentTimeMillis()
        return try {
            processingQueue.add(AndroidViewNode(root))
            // Breadth-first mapping, stopped once the time budget is used up
            while (processingQueue.isNotEmpty() && isInTime(startTime)) {
                val node = processNextNode(processingQueue)
                // The first non-null mapped result becomes the returned root, and later results
                // are not returned directly.
                if (rootNode == null) {
                    rootNode = node
                }
            }
            // Success needs an empty queue and a root. Nodes left in the queue mean the time ran
            // out. An empty queue with no root means every mapping returned null.
            if (processingQueue.isEmpty() && rootNode != null) {
                Result.success(rootNode)
            } else if (processingQueue.isNotEmpty()) {
                Result.failure(SnapshotMappingException("Time limit reached"))
            } else {
                Result.failure(SnapshotMappingException("Root node is null"))
            }
        } catch (t: Throwable) {
            // Any Throwable, Errors included, is reported and returned as a failure rather than
            // thrown to the caller.
            Diagnostics.trackError(t, "Snapshot.create")
            Result.failure(t)
        }
    }

    private fun processNextNode(queue: ArrayDeque<HierarchyNode>): RRMobileViewNode? {
        val node = queue.removeFirst()
        // The when has no else branch, so these two types must cover every HierarchyNode. Each
        // mapper pairs the node's result with its children.
        val (result, children) =
            when (node) {
                is AndroidViewNode -> androidMapper.mapAndroidViewNode(node)
                is ComposeNode -> composeMapper.mapComposeNode(node)
            }
        queue.addAll(children)
        return result
    }

    /**
     * This check runs before each node, so a node started at 9 ms still runs to completion. Once
     * 10 ms have passed, the loop stops.
     */
    private fun isInTime(start: Long): Boolean = System.currentTimeMillis() - start < SNAPSHOT_TIME_LIMIT_MS

    companion object {
        private const val SNAPSHOT_TIME_LIMIT_MS = 10L
    }
}
