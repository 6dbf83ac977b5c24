/*
 * Serializable holder for one optional scale string, which defaults to null.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class ImageStyle(val scale: String? = null)
