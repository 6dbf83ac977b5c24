package com.amplitude.android.internal

import com.amplitude.sessionreplay.transform.rrweb.RRMobileViewNode

/**
 * Returns added, removed and updated nodes for the whole tree. Siblings are matched by id through
 * a longest common subsequence, and the algorithm recurses only into matched pairs. The cost is
 * O(m*n) per sibling level.
 */
internal fun getNodeTreeDiff(
    oldItems: List<RRMobileViewNode>,
    newItems: List<RRMobileViewNode>,
): Triple<
    List<RRMobileViewNode>,
    List<RRMobileViewNode>,
    List<Pair<RRMobileViewNode, RRMobileViewNode>>,
> {
    val addedItems = ArrayList<RRMobileViewNode>()
    val removedItems = ArrayList<RRMobileViewNode>()
    val updatedItems = ArrayList<Pair<RRMobileViewNode, RRMobileViewNode>>()

    // Use the longest common subsequence algorithm to detect removed, added and updated nodes.

    // Get list of IDs for old and new items
    val oldItemIds = oldItems.map { it.id }
    val newItemIds = newItems.map { it.id }

    val m = oldItemIds.size
    val n = newItemIds.size

    // Create a 2D array to store the length of the longest common subsequence
    val result = Array(m + 1) { IntArray(n + 1) }

    // Compute length of the longest common subsequence for all prefixes of oldItemIds and newItemIds
    for (i in 0 until m) {
        for (j in 0 until n) {
            if (oldItemIds[i] == newItemIds[j]) {
                // Entry [i+1][j+1] holds the subsequence length for the first i+1 old ids and the
                // first j+1 new ids.
                result[i + 1][j + 1] = result[i][j] + 1
            } else {
                result[i + 1][j + 1] = maxOf(result[i][j + 1], result[i + 1][j])
            }
        }
    }

    // Start from the bottom-right corner of the result matrix
    var i = m - 1
    var j = n - 1

    // Traverse the result matrix from bottom-right to top-left
    while (i >= 0 || j >= 0) {
        // Backtracking starts from the end, so nodes at each level are collected last sibling
        // first.
        if (i >= 0 && j >= 0 && oldItemIds[i] == newItemIds[j]) {
            // Old and new items have the same ID

            // Compare old and new items
            if (!oldItems[i].equalsExpect(newItems[j])) {
                // If they differ, add the old and new items to the updated list
                updatedItems.add(Pair(oldItems[i], newItems[j]))
            }

            // Compare child nodes of old and new items recursively
            val (childAddedItems, childRemovedItems, childUpdatedItems) =
                getNodeTreeDiff(
                    oldItems[i].childNodes,
                    newItems[j].childNodes,
                )

            // Add the child items to the corresponding lists
            addedItems.addAll(childAddedItems)
            removedItems.addAll(childRemovedItems)
            updatedItems.addAll(childUpdatedItems)

            i--
            j--
        } else if (j >= 0 && (i < 0 || result[i + 1][j] >= result[i][j + 1])) {
            // Item with the current ID is added; add the new node and all of its descendants
            addedItems.addAll(allNodes(newItems[j]))

            // move to the next item
            j--
        } else {
            // Item with the current ID is removed

            removedItems.addAll(allNodes(oldItems[i]))

            // move to the next item
            i--
        }
    }

    // Return the list of added, removed, and updated items
    return Triple(addedItems, removedItems, updatedItems)
}

// Collects the root and all of its descendants in breadth-first order
internal fun allNodes(root: RRMobileViewNode): List<RRMobileViewNode> {
    val list = mutableListOf<RRMobileViewNode>()
    val queue = ArrayDeque<RRMobileViewNode>()
    queue.addLast(root)

    while (queue.isNotEmpty()) {
        val child = queue.removeFirst()
        list.add(child)
        queue.addAll(child.childNodes)
    }

    return list
}
