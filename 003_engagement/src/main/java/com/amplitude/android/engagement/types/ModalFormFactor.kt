/*
 * Serializable modal form-factor variant, tagged "modal" for polymorphic decoding, with layout,
 * alignment options and an outside-click close flag.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing any key still decodes: layout becomes CLASSIC and
 * the close flag false.
 */
@Serializable
@SerialName("modal")
data class ModalFormFactor(
    override val layout: NudgeStepLayout = NudgeStepLayout.CLASSIC,
    override val textAnimation: String? = null,
    override val mediaPosition: String? = null,
    override val titleAlignment: ContentAlignment? = null,
    override val contentAlignment: ContentAlignment? = null,
    val canClickOutsideToClose: Boolean = false,
) : FormFactor()
