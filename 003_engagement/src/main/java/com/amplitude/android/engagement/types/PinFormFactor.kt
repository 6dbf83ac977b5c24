/*
 * Holds the settings for a "pin" nudge step as a serializable FormFactor subtype. Omitted fields
 * take their constructor defaults, and the selector is resolved once at construction from
 * anchorSelector or anchor.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoded polymorphically, the "pin" serial name is the type value that selects this class,
 * so it must match the incoming data.
 */
@Serializable
@SerialName("pin")
data class PinFormFactor(
    val anchor: String,
    val anchorSelector: ElementSelector? = null,
    val isOpenByDefault: Boolean = true,
    val isShowingMask: Boolean = false,
    val advanceTrigger: String? = null,
    val offset: OffsetValue? = null,
    val position: PinPosition? = null,
    val alignment: PinAlignment? = null,
    val pointer: PinPointer = PinPointer(
        PinPointerType.ARROW
    ),
    val canClickOutsideToClose: Boolean = true,
    override val layout: NudgeStepLayout = NudgeStepLayout.CLASSIC,
    override val textAnimation: String? = null,
    override val mediaPosition: String? = null,
    override val titleAlignment: ContentAlignment? = null,
    override val contentAlignment: ContentAlignment? = null,
) : FormFactor() {
    // Falls back to the raw anchor when no element selector is given
    val selector: String = anchorSelector?.selector ?: anchor
}
