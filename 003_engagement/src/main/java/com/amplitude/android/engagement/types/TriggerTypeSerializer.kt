/*
 * Maps TriggerType to and from its serialName string. Decoding never fails: any string with no
 * matching serialName becomes TriggerType.UNKNOWN. That value is later written with UNKNOWN's own
 * serialName, not the original string.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object TriggerTypeSerializer : KSerializer<TriggerType> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("TriggerType") {
        element<String>("value")
    }

    override fun deserialize(decoder: Decoder): TriggerType {
        val raw = decoder.decodeString()
        // Scans every constant in order and compares exactly, so letter case must match.
        return TriggerType.values().firstOrNull { it.serialName == raw } ?: TriggerType.UNKNOWN
    }

    override fun serialize(encoder: Encoder, value: TriggerType) {
        encoder.encodeString(value.serialName)
    }
}
