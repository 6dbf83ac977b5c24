/*
 * Receives rrweb events as JSON strings from a WebView's JavaScript bridge, rewrites their node
 * and style ids into the host recording's id space, and passes accepted events to storeEvent. A
 * full snapshot resets the per-WebView state, has its ids remapped and its root id saved, and is
 * rewrapped as an incremental Mutation that adds the page tree under the WebView's own node id.
 * Incremental snapshots are processed only once webViewData is in its processing state, and all
 * other event types are dropped. Id lookups go through maps held in webViewData, so a browser id
 * seen again maps to the same new id while the map holds it.
 */
package com.amplitude.android.internal.webview

import android.webkit.JavascriptInterface
import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.internal.caching.NodeIdentityProvider
import com.amplitude.sessionreplay.transform.rrweb.RREvent
import com.amplitude.sessionreplay.transform.rrweb.RREventType
import com.amplitude.sessionreplay.transform.rrweb.RRIncrementalSource
import com.amplitude.sessionreplay.transform.rrweb.RRNodeType
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException

internal class WebViewCallbackListener(
    private val webViewData: WebViewManager.WebViewData,
    private val storeEvent: (RREvent) -> Unit,
    private val logger: SessionReplayLogger,
) {
    var gson: Gson = GsonBuilder().serializeNulls().create()

    @JavascriptInterface
    fun record(event: String) {
        try {
            val eventObj = gson.fromJson(event, BrowserEvent::class.java)
            processEventData(eventObj!!)
        } catch (e: JsonSyntaxException) {
            logger.error { "[Webview] JSON syntax error in record: ${e.message}" }
        } catch (e: JsonParseException) {
            logger.error(e) { "[Webview] JSON parsing error in record: ${e.message}" }
        } catch (e: RuntimeException) {
            // An empty payload or an event that lacks a field it needs
            logger.error(e) { "[Webview] Invalid event in record: ${e.message}" }
        }
    }

    private fun processEventData(data: BrowserEvent) {
        val processedEvent =
            if (data.type == RREventType.FullSnapshot.rawValue) {
                // reset runs before the snapshot is mapped and readyForProcessing only after it,
                // so incremental events are accepted only once a full snapshot has been handled.
                webViewData.reset()
                processFullSnapshot(data).also {
                    webViewData.readyForProcessing()
                }
            } else if (data.type == RREventType.IncrementalSnapshot.rawValue && webViewData.isInProcessingState()) {
                processIncrementalSnapshot(data)
            } else {
                null
            }

        if (processedEvent != null) {
            storeEvent(processedEvent)
        }
    }

    /**
     * Rewrites ids in place inside data.data according to the incremental source, then re-emits
     * the event. A missing array or field makes a Gson accessor throw, and record catches that.
     */
    private fun processIncrementalSnapshot(data: BrowserEvent): RREvent? {
        val source = data.data.get("source").asInt
        val sourceType = RRIncrementalSource.fromValue(source)

        when (sourceType) {
            RRIncrementalSource.Mutation -> {
                val adds = data.data.getAsJsonArray("adds")
                val removes = data.data.getAsJsonArray("removes")
                val attributes = data.data.getAsJsonArray("attributes")
                val texts = data.data.getAsJsonArray("texts")

                // Each added node has its sibling and parent references remapped, then its whole
                // subtree, and then rootId is filled in from the root saved by the last full
                // snapshot.
                for (add in adds) {
                    replaceIds(
                        add.asJsonObject,
                        listOf("parentId", "nextId", "previousId"),
                    )
                    val node = add.asJsonObject.get("node").asJsonObject
                    replaceIdOnNode(node)
                    patchRootIdOnNode(node, webViewData.rrwebRootId)
                }
                for (remove in removes) {
                    replaceIds(
                        remove.asJsonObject,
                        listOf("parentId", "id"),
                    )
                }
                for (attribute in attributes) {
                    replaceIds(attribute.asJsonObject, listOf("id"))
                }
                for (text in texts) {
                    replaceIds(text.asJsonObject, listOf("id"))
                }
            }

            RRIncrementalSource.Drag,
            RRIncrementalSource.TouchMove,
            RRIncrementalSource.MouseMove,
            -> {
                val positions = data.data.getAsJsonArray("positions")
                for (point in positions) {
                    replaceIds(point.asJsonObject, listOf("id"))
                }
            }

            RRIncrementalSource.ViewportResize -> {
                // Viewport resizes are not forwarded, since null means nothing is stored.
                return null
            }

            RRIncrementalSource.MediaInteraction,
            RRIncrementalSource.MouseInteraction,
            RRIncrementalSource.Input,
            RRIncrementalSource.Scroll,
            RRIncrementalSource.CanvasMutation,
            -> {
                replaceIds(data.data, listOf("id"))
            }

            RRIncrementalSource.StyleDeclaration,
            RRIncrementalSource.StyleSheetRule,
            -> {
                replaceIds(data.data, listOf("id"))
                // Style ids use styleIdMap, separate from node ids, so a style id and a node id
                // with the same number map independently.
                replaceStyleIds(data.data, listOf("styleId"))
            }

            RRIncrementalSource.Font -> {
                // no ids to replace
            }

            RRIncrementalSource.Selection -> {
                val ranges = data.data.getAsJsonArray("ranges")
                for (range in ranges) {
                    replaceIds(range.asJsonObject, listOf("start", "end"))
                }
            }

            else -> {
                // Any source not listed passes through with its ids unchanged and its original
                // type.
                return RREvent(data.type, data.timestamp, data.data, -1L)
            }
        }

        return RREvent(
            RREventType.IncrementalSnapshot.rawValue,
            data.timestamp,
            data.data,
            -1L,
        )
    }

    /**
     * Example: a page root with id 1 might be remapped to 500. 500 becomes rrwebRootId, and the
     * tree is emitted as a single Mutation add whose parentId is webViewNodeId, with empty
     * removes, texts and attributes.
     */
    private fun processFullSnapshot(data: BrowserEvent): RREvent {
        val node = data.data.getAsJsonObject("node")
        replaceIdOnNode(node)
        // Read after remapping, so rrwebRootId is in the new id space that later incremental adds
        // patch against.
        val rootId = node.get("id").asInt
        webViewData.rrwebRootId = rootId
        patchRootIdOnNode(node, rootId)

        val addNode = JsonObject()
        addNode.addProperty("parentId", webViewData.webViewNodeId)
        addNode.add("node", node)

        val snapshotData =
            JsonObject().apply {
                addProperty("source", RRIncrementalSource.Mutation.rawValue)
                add("adds", JsonArray().apply { add(addNode) })
                add("removes", JsonArray())
                add("texts", JsonArray())
                add("attributes", JsonArray())
                addProperty("isAttachIframe", true)
            }

        return RREvent(
            RREventType.IncrementalSnapshot.rawValue,
            data.timestamp,
            snapshotData,
            -1L,
        )
    }

    /**
     * Walks the tree recursively and gives each typed non-Document node that lacks a rootId the
     * given root. Document nodes and untyped nodes keep their fields, but their children are still
     * visited.
     */
    private fun patchRootIdOnNode(
        node: JsonObject,
        rootId: Int,
    ) {
        if (node.has("type") && node.get("type").asInt != RRNodeType.Document.rawValue) {
            if (!node.has("rootId")) {
                node.addProperty("rootId", rootId)
            }
        }
        if (node.has("childNodes") && node.get("childNodes") is JsonArray) {
            val children = node.getAsJsonArray("childNodes")
            for (i in 0 until children.size()) {
                patchRootIdOnNode(children[i].asJsonObject, rootId)
            }
        }
    }

    /**
     * Remaps id and any existing rootId on this node, then recurses through childNodes
     * depth-first.
     */
    private fun replaceIdOnNode(data: JsonObject) {
        replaceIds(data, listOf("id", "rootId"))
        if (data.has("childNodes")) {
            val childNodes = data.getAsJsonArray("childNodes")
            for (i in 0 until childNodes.size()) {
                replaceIdOnNode(childNodes.get(i).asJsonObject)
            }
        }
    }

    private fun replaceIds(
        data: JsonObject,
        idsToReplace: List<String>,
    ) {
        replaceIds(data, idsToReplace, webViewData.idMap)
    }

    private fun replaceStyleIds(
        data: JsonObject,
        idsToReplace: List<String>,
    ) {
        replaceIds(data, idsToReplace, webViewData.styleIdMap)
    }

    /**
     * Example: with an empty map and {"id":7}, getOrPut draws a fresh identifier such as 42 and
     * writes 42 back; a later id of 7 also becomes 42. Absent or JSON-null fields are left as they
     * are, and a fractional id is truncated by toInt before lookup.
     */
    private fun replaceIds(
        data: JsonObject,
        idsToReplace: List<String>,
        idMap: MutableMap<Int, Int>,
    ) {
        for (id in idsToReplace) {
            if (data.has(id) && !data.get(id).isJsonNull) {
                val nodeId = data.get(id).asNumber
                val newId = idMap.getOrPut(nodeId.toInt()) { NodeIdentityProvider.getNextIdentifier() }
                data.addProperty(id, newId)
            }
        }
    }

    /**
     * Gson fills these fields; a missing type keeps -1, which matches no branch, so the event is
     * dropped.
     */
    class BrowserEvent {
        var type: Int = -1
        var data: JsonObject = JsonObject()
        var timestamp: Long = 0
    }
}
