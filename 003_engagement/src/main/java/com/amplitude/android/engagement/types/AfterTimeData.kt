/*
 * Holds a serializable time amount: an integer value in a unit named by a string.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class AfterTimeData(
    val unit: String,
    val value: Int
)
