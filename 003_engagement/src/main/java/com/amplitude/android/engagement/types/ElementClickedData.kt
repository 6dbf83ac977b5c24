/*
 * A serializable data class that carries a single selector string.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class ElementClickedData(val selector: String)
