/*
 * Serializable wrapper holding one event name, used as the data of an event trigger config.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class EventData(
    val event: String,
)
