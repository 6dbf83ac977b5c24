/*
 * Wraps the single string value that a MarkdownBlock carries as its meta.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class MarkdownMeta(val value: String)
