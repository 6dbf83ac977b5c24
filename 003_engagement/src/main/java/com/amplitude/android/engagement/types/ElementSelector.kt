package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * Describes a UI element by its selector, text, tag and attributes.
 */
@Serializable
data class ElementSelector(
    val selector: String,
    val text: String,
    val tag: String,
    val attributes: Map<String, String>
)
