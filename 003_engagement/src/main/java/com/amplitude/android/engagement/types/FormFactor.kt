/*
 * Declares the serializable sealed base for form factors; every subclass must supply a layout,
 * while the four display settings may be null.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
sealed class FormFactor {
    abstract val layout: NudgeStepLayout
    abstract val textAnimation: String?
    abstract val mediaPosition: String?
    abstract val titleAlignment: ContentAlignment?
    abstract val contentAlignment: ContentAlignment?
}
