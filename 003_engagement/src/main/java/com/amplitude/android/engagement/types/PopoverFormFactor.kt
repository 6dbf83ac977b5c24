package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Popover form factor, serialized under the name "popover". Position picks
// where on the screen the popover is anchored.

@Serializable
@SerialName("popover")
public data class PopoverFormFactor(
    val position: PopoverPosition,
    override val layout: NudgeStepLayout = NudgeStepLayout.CLASSIC,
    override val textAnimation: String? = null,
    override val mediaPosition: String? = null,
    override val titleAlignment: ContentAlignment? = null,
    override val contentAlignment: ContentAlignment? = null,
) : FormFactor()
