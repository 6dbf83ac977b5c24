/*
 * Holds one command string, serialized by kotlinx.serialization as a single-field object.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class LinkActionMeta(val command: String)
