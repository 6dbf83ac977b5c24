/*
 * Serializable trigger event; nudgeId and overrides fall back to null when missing from the
 * decoded input.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class TriggerEvent(
    val type: String,
    val nudgeId: Int? = null,
    val trigger: Trigger,
    val source: TriggerSource,
    val overrides: TriggerEventOverrides? = null,
)
