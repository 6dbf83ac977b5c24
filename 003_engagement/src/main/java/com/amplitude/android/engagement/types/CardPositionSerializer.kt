/*
 * Maps the card position enum to and from a single lowercase string. Decoding accepts two
 * spellings each for BEFORE and AFTER, so a value read as "prepend" is written back as "before".
 * Any other string throws.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Translates card embed position strings into [CardPosition].
 * Accepts `"append"` / `"prepend"` as aliases.
 */
internal object CardPositionSerializer : KSerializer<CardPosition> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("CardPosition") {
        element<String>("value")
    }

    override fun deserialize(decoder: Decoder): CardPosition {
        // Matching is exact and case-sensitive, so "Before" or " after" throws.
        val raw = decoder.decodeString()
        return when (raw) {
            "before", "prepend" -> CardPosition.BEFORE
            "after", "append" -> CardPosition.AFTER
            "replace" -> CardPosition.REPLACE
            else -> throw SerializationException("Unknown card embed position: $raw")
        }
    }

    override fun serialize(encoder: Encoder, value: CardPosition) {
        // The when covers every constant with no else branch, so adding a constant fails
        // compilation until it is mapped here.
        val raw = when (value) {
            CardPosition.BEFORE -> "before"
            CardPosition.AFTER -> "after"
            CardPosition.REPLACE -> "replace"
        }
        encoder.encodeString(raw)
    }
}
