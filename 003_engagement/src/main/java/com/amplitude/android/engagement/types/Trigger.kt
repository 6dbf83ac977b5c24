/*
 * Pairs a required trigger type with optional data, which becomes null when absent from the input.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class Trigger(
    val type: TriggerType,
    val data: TriggerData? = null,
)
