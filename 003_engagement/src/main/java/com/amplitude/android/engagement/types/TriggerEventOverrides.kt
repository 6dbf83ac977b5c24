/*
 * Serializable overrides for a trigger event; triggerFilters is null when the input omits it.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class TriggerEventOverrides(
    val triggerFilters: Boolean? = null,
)
