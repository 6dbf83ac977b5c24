/*
 * Reads and writes the triggerConfig field as a list of TriggerConfig. Both directions use
 * TriggerConfigSerializer.triggerConfigJson rather than the caller's Json, so that instance's
 * settings apply to the nested triggers. Output mirrors the input form: one trigger is written as
 * a bare object, and two or more as an array. An empty list is rejected in both directions.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

/**
 * Custom serializer to handle both single TriggerConfig and TriggerConfig[] arrays.
 * This allows parsing both:
 * "triggerConfig": {"triggerType": "simple", "eventName": "..."}
 * and
 * "triggerConfig": [{"triggerType": "simple", "eventName": "..."}, {...}]
 */
internal object TriggerConfigsSerializer : KSerializer<List<TriggerConfig>> {
    private val listSerializer = ListSerializer(TriggerConfigSerializer)

    /**
     * Reusing the list descriptor means the declared shape is always an array, even when a single
     * object is written.
     */
    override val descriptor: SerialDescriptor = listSerializer.descriptor

    override fun deserialize(decoder: Decoder): List<TriggerConfig> {
        if (decoder !is JsonDecoder) {
            throw IllegalArgumentException("TriggerConfigsSerializer only supports JSON")
        }

        // Reading the whole element first lets the code check its shape before picking a
        // serializer.
        val jsonElement = decoder.decodeJsonElement()
        // Any element that is not an array, including a primitive, goes to the single-trigger
        // path, and TriggerConfigSerializer decides whether it is valid.
        val triggers = if (jsonElement is JsonArray) {
            // Array of TriggerConfig
            TriggerConfigSerializer.triggerConfigJson.decodeFromJsonElement(listSerializer, jsonElement)
        } else {
            // Single TriggerConfig
            val singleTrigger = TriggerConfigSerializer.triggerConfigJson.decodeFromJsonElement(TriggerConfigSerializer, jsonElement)
            listOf(singleTrigger)
        }

        // Only an empty array reaches this check, for example "triggerConfig": [].
        if (triggers.isEmpty()) {
            throw IllegalArgumentException("triggerConfig must contain at least one trigger")
        }
        return triggers
    }

    override fun serialize(encoder: Encoder, value: List<TriggerConfig>) {
        if (encoder !is JsonEncoder) {
            throw IllegalArgumentException("TriggerConfigsSerializer only supports JSON")
        }

        if (value.isEmpty()) {
            throw IllegalArgumentException("triggerConfig must contain at least one trigger")
        }

        // For a round trip, an input of [{...}] decodes to a one-element list and is then encoded
        // back as {...}, not as an array.
        if (value.size == 1) {
            // Serialize single trigger directly
            encoder.encodeJsonElement(
                TriggerConfigSerializer.triggerConfigJson.encodeToJsonElement(
                    TriggerConfigSerializer,
                    value.first(),
                ),
            )
        } else {
            // Serialize all triggers as an array
            encoder.encodeJsonElement(
                TriggerConfigSerializer.triggerConfigJson.encodeToJsonElement(
                    listSerializer,
                    value,
                ),
            )
        }
    }
}
