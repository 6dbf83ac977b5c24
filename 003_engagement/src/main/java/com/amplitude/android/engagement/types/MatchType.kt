/*
 * Match kinds, each read from and written as the string in its SerialName.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MatchType {
    @SerialName("contains")
    CONTAINS,
    /**
     * Serialized as camelCase endsWith, not as the constant's own name.
     */
    @SerialName("endsWith")
    ENDS_WITH,
    @SerialName("exact")
    EXACT,
    @SerialName("pattern")
    PATTERN,
    @SerialName("regex")
    REGEX,
    @SerialName("simple")
    SIMPLE,
    @SerialName("startsWith")
    STARTS_WITH
}
