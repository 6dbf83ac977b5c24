package com.amplitude.sessionreplay.transform.extensions

/**
 * Add another map to this map.
 * If the given [from] parameter is null, nothing will be added and this function will return this map.
 */
internal fun <K, V> Map<K, V>.plusMaybe(from: Map<K, V>?): Map<K, V> {
    from ?: return this
    // Entries in [from] replace entries in this map that have equal keys.
    return this.toMutableMap() + from
}

/**
 * Add a key and value to this map.
 * If the given [value] parameter is null, nothing will be added and this function will return this map.
 */
internal fun <K, V> Map<K, V>.plusMaybe(key: K, value: V?): Map<K, V> {
    // A null value leaves the map as it is, so an existing entry is not removed or nulled.
    value ?: return this
    return this.toMutableMap() + Pair(key, value)
}
