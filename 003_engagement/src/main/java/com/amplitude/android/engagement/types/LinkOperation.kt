/*
 * Three link operations, each read and written under its SerialName string.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class LinkOperation {
    @SerialName("router")
    ROUTER,
    /**
     * SECONDARY is encoded and decoded as "self", not its constant name.
     */
    @SerialName("self")
    SECONDARY,
    @SerialName("blank")
    BLANK
}
