/*
 * Serializable Action subtype that polymorphic serialization identifies by the name "link",
 * carrying a required value string.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("link")
public data class LinkAction(
    val value: String,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val operation: LinkOperation? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val meta: LinkActionMeta? = null,
) : Action()
