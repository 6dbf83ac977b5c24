/*
 * Lists the form factor kinds, each encoded as the lowercase string in its SerialName, so MODAL is
 * written as "modal".
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class FormFactorType {
    @SerialName("modal")
    MODAL,

    @SerialName("popover")
    POPOVER,

    @SerialName("banner")
    BANNER,

    @SerialName("pin")
    PIN,

    @SerialName("tooltip")
    TOOLTIP,
}
