/*
 * Converts a card margin between a JSON object with four sides and a CardMargin, and only works
 * through the JSON decoder and encoder. Deserialization reads the whole object as one JsonElement.
 * It then parses each side's primitive text through toMarginSide, so both numbers and numeric
 * strings are accepted. Serialization always writes all four sides back as numbers.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Parses a JSON `margin` object like `{"top":0,"right":4,"bottom":0,"left":4}` into a
 * [CardMargin]. Negative sides are clamped to 0. Missing sides default to 0.
 */
internal object CardMarginSerializer : KSerializer<CardMargin> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("CardMargin") {
        element<Float>("top", isOptional = true)
        element<Float>("right", isOptional = true)
        element<Float>("bottom", isOptional = true)
        element<Float>("left", isOptional = true)
    }

    override fun deserialize(decoder: Decoder): CardMargin {
        // With a non-JSON decoder, nothing is read and a CardMargin built with no arguments is
        // returned.
        val json = decoder as? JsonDecoder ?: return CardMargin()
        // jsonObject throws if the margin value is not an object, for example an array or null.
        val margin = json.decodeJsonElement().jsonObject
        fun side(name: String): Float = margin[name]?.toMarginSide() ?: 0f
        return CardMargin(
            top = side("top"),
            right = side("right"),
            bottom = side("bottom"),
            left = side("left"),
        )
    }

    override fun serialize(encoder: Encoder, value: CardMargin) {
        // With a non-JSON encoder, nothing is written at all.
        val json = encoder as? JsonEncoder ?: return
        json.encodeJsonElement(
            buildJsonObject {
                put("top", value.top)
                put("right", value.right)
                put("bottom", value.bottom)
                put("left", value.left)
            },
        )
    }

    private fun JsonElement.toMarginSide(): Float {
        // content is the raw text of a string or a number. For example, "4.5" gives 4.5, "abc" and
        // JSON null give 0, and -3 parses and is then raised to 0. A nested object or array makes
        // jsonPrimitive throw.
        val parsed = jsonPrimitive.content.toFloatOrNull() ?: 0f
        return parsed.coerceAtLeast(0f)
    }
}
