/*
 * Serializable payload holding one selector string for an element that appeared.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class ElementAppearedData(val selector: String)
