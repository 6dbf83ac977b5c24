/*
 * Declares the serializable tooltip variant of FormFactor, with the anchor, trigger, marker and
 * pointer settings plus overridden layout and text settings.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class is tagged "tooltip" for polymorphic decoding, and an omitted pointer decodes as type
 * NONE rather than null.
 */
@Serializable
@SerialName("tooltip")
internal data class TooltipFormFactor(
    val anchor: String,
    val anchorSelector: ElementSelector? = null,
    val showOn: TooltipShowOn,
    val marker: Marker,
    val pointer: TooltipPointer? = TooltipPointer(type = TooltipPointerType.NONE),
    override val layout: NudgeStepLayout = NudgeStepLayout.CLASSIC,
    override val textAnimation: String? = null,
    override val mediaPosition: String? = null,
    override val titleAlignment: ContentAlignment? = null,
    override val contentAlignment: ContentAlignment? = null,
) : FormFactor()
