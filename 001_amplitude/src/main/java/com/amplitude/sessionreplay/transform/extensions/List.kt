package com.amplitude.sessionreplay.transform.extensions

/**
 * Add vals of another list to this list.
 * If the given [from] parameter is null, nothing will be added and this function will return this list.
 */
internal fun <V> List<V>.plusMaybe(from: List<V>?): List<V> {
    // A null [from] returns this same instance, not a copy.
    from ?: return this
    // Otherwise the result is a new list with [from] appended; the receiver is unchanged.
    return this.toMutableList() + from
}

/**
 * Add the given [from] set to this list.
 * If the given [from] parameter is null, nothing will be added and this function will return this list.
 */
internal fun <V> List<V>.plusMaybe(from: Set<V>?): List<V> {
    from ?: return this
    // Items keep the set's iteration order, and duplicates of existing items are kept.
    return this.toMutableList() + from.toList()
}
