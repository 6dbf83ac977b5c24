/*
 * Serializable URL targeting rule with a match type; isExclude is false unless set.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class TargetingConfig(
    val url: String,
    val matchType: MatchType,
    val isExclude: Boolean = false,
)
