/*
 * Stores ComposeNodeData in two levels, first by owner id and then by node id, so all of one
 * owner's entries can be dropped at once.
 */
package com.amplitude.android.sessionreplay.compose

/**
 * Cache for compose node data.
 */
internal class ComposeNodeCache {
    private val cache = mutableMapOf<Int, MutableMap<Int, ComposeNodeData>>()

    fun getNodeData(
        nodeId: Int,
        ownerId: Int,
        orCreate: () -> ComposeNodeData,
    ): ComposeNodeData {
        // orCreate runs only on a miss, and its result is stored, so later calls return that same
        // object.
        val ownerCache = cache.getOrPut(ownerId) { mutableMapOf() }
        return ownerCache.getOrPut(nodeId) {
            orCreate()
        }
    }

    fun saveNodeData(
        nodeId: Int,
        ownerId: Int,
        data: ComposeNodeData,
    ) {
        val ownerCache = cache.getOrPut(ownerId) { mutableMapOf() }
        ownerCache[nodeId] = data
    }

    fun clearOwnerCache(ownerId: Int) {
        cache.remove(ownerId)
    }
}
