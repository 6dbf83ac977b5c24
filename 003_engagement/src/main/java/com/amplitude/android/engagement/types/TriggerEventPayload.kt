/*
 * Serializable payload bundling a required trigger source with optional nudge id, trigger and
 * overrides.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class TriggerEventPayload(
    var nudgeId: Int? = null,
    var trigger: Trigger? = null,
    val source: TriggerSource,
    var overrides: TriggerEventOverrides? = null
)
