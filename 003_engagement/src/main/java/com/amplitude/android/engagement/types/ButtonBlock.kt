/*
 * The button kind of ContentBlock wraps a ButtonMeta and is serialized under the type name
 * "button".
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("button")
public data class ButtonBlock(
    val meta: ButtonMeta,
) : ContentBlock()
