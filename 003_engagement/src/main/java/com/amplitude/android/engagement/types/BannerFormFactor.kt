/*
 * Banner FormFactor, serialized as "banner"; an omitted layout becomes CLASSIC, and an omitted
 * text animation or media position becomes null.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("banner")
public data class BannerFormFactor(
    val position: BannerPosition,
    val placement: BannerPlacement,
    val sticky: Boolean,
    override val layout: NudgeStepLayout = NudgeStepLayout.CLASSIC,
    override val textAnimation: String? = null,
    override val mediaPosition: String? = null,
) : FormFactor() {
    /**
     * Not part of equals or copy; only this class can assign it.
     */
    override var titleAlignment: ContentAlignment? = null
        private set
    override var contentAlignment: ContentAlignment? = null
        private set
}
