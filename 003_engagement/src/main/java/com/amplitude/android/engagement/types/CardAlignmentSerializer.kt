/*
 * Maps CardAlignment to and from one plain string, accepting "left" and "right" as aliases when
 * reading but writing only "start", "center" or "end".
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object CardAlignmentSerializer : KSerializer<CardAlignment> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("CardAlignment") {
            element("value", String.serializer().descriptor)
        }

    /**
     * Matching is exact and case-sensitive, so "Center" or "START" throws SerializationException,
     * while "right" gives END.
     */
    override fun deserialize(decoder: Decoder): CardAlignment =
        when (val raw = decoder.decodeString()) {
            "center" -> CardAlignment.CENTER
            "end", "right" -> CardAlignment.END
            "left", "start" -> CardAlignment.START
            else -> throw SerializationException("Unknown card alignment: $raw")
        }

    /**
     * The when covers every enum constant, so an input of "left" decodes to START and is written
     * back as "start".
     */
    override fun serialize(
        encoder: Encoder,
        value: CardAlignment,
    ) {
        val raw =
            when (value) {
                CardAlignment.START -> "start"
                CardAlignment.CENTER -> "center"
                CardAlignment.END -> "end"
            }

        encoder.encodeString(raw)
    }
}
