package com.amplitude.android.engagement.types

import kotlin.math.max
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * "card" is the name that selects this subtype when a FormFactor is read polymorphically.
 */
@Serializable
@SerialName("card")
public data class CardFormFactor(
    public val anchor: String,
    @Serializable(with = CardPositionSerializer::class)
    public val position: CardPosition,
    @Serializable(with = CardAlignmentSerializer::class)
    public val alignment: CardAlignment? = null,
    public val cardWidth: CardDimensionConfig? = null,
    public val cardHeight: CardDimensionConfig? = null,
    @Serializable(with = CardMarginSerializer::class)
    public val cardMargin: CardMargin? = null,
    override val layout: NudgeStepLayout = NudgeStepLayout.CLASSIC,
    override val textAnimation: String? = null,
    override val mediaPosition: String? = null,
    override val titleAlignment: ContentAlignment? = null,
    override val contentAlignment: ContentAlignment? = null,
) : FormFactor() {

    /**
     * Resolve the effective container height for this card.
     *
     * - `null` cardHeight → wrap content (min 1)
     * - `type=fixed` with value → exact value (min 1)
     * - `type=fixed` without value → wrap content (min 1)
     * - `type=auto` or `type=full` → wrap content (min 1)
     *
     * @param contentHeight The measured height of the card's inner content. Used when there
     *   is no explicit cardHeight or when the size resolves to "wrap content".
     * @return The resolved container height, always >= 1f.
     */
    public fun resolvedContainerHeight(contentHeight: Float): Float {
        // A missing cardHeight acts like AUTO. For example, a content height of 0f resolves to 1f.
        val height = cardHeight
            ?: return max(contentHeight, 1f)

        return when (height.type) {
            // A FIXED value is also floored at 1, so a value of 0f or -5f resolves to 1f. A
            // missing value falls back to the measured content height.
            CardDimensionType.FIXED -> max((height.value ?: contentHeight), 1f)
            // auto and full fall back to wrap content
            CardDimensionType.AUTO, CardDimensionType.FULL -> max(contentHeight, 1f)
        }
    }

    /**
     * Returns true when this card has a fixed numeric height.
     */
    public fun isFixedHeight(): Boolean {
        // This is true exactly when the FIXED branch of resolvedContainerHeight uses the
        // configured value rather than contentHeight. Keep the two in agreement.
        val height = cardHeight
        return height != null &&
            height.type == CardDimensionType.FIXED &&
            height.value != null
    }
}
