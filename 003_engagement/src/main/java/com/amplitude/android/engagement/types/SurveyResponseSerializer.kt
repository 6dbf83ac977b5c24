/*
 * Reads and writes survey responses as JSON. On reading, it picks a concrete response class from
 * the type string and the shape of the object, then hands the whole object to that class's own
 * serializer through a private lenient Json instance. On writing, the runtime class decides which
 * keys go into a hand-built JSON object, so the keys written decide which class is chosen when the
 * object is read back. Both directions work only with a Json encoder or decoder.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Custom serializer for polymorphic SurveyResponse deserialization.
 * The concrete type is chosen from the "type" field and the shape of the object:
 * - "number" with a stringResponse field -> SurveyResponseEmoji
 * - "number" otherwise -> SurveyResponseNumber
 * - "string" with an array value -> SurveyResponseMultiSelect
 * - "string" with a string value -> SurveyResponseText
 * - "string" otherwise -> SurveyResponseSelect
 * - "nps" -> SurveyResponseNPS
 */
internal object SurveyResponseSerializer : KSerializer<SurveyResponse> {
    /**
     * Declares no elements, so tooling that inspects descriptors sees no fields; the actual layout
     * comes only from the JSON trees built below.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("SurveyResponse")

    /**
     * The full object, with every key, goes to whichever concrete serializer is picked, so keys
     * that class does not declare are skipped instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    override fun deserialize(decoder: Decoder): SurveyResponse {
        // This cast throws ClassCastException under any non-JSON format, before the try block can
        // wrap it.
        val jsonDecoder = decoder as JsonDecoder
        // This throws if the element is not a JSON object, also outside the try block.
        val jsonObject = jsonDecoder.decodeJsonElement().jsonObject

        // Get the discriminator type
        val type = jsonObject["type"]?.jsonPrimitive?.content
            ?: throw IllegalArgumentException("Missing type field in SurveyResponse")

        // Get the value field to determine structure
        val value = jsonObject["value"]

        // Deserialize based on type and value structure
        return try {
            // For "nps" the value field is not inspected.
            when (type) {
                "nps" -> json.decodeFromJsonElement(SurveyResponseNPS.serializer(), jsonObject)
                "string" -> {
                    // The array check must come first, because calling jsonPrimitive on an array
                    // throws. A missing value or a JSON null falls through to Select. For example,
                    // [1,2] gives MultiSelect, "hi" gives Text, and 3 gives Select.
                    when {
                        // Array value -> multi-select
                        value is JsonArray ->
                            json.decodeFromJsonElement(SurveyResponseMultiSelect.serializer(), jsonObject)
                        // String value -> free text
                        value?.jsonPrimitive?.isString == true ->
                            json.decodeFromJsonElement(SurveyResponseText.serializer(), jsonObject)
                        // Any other value -> single select
                        else ->
                            json.decodeFromJsonElement(SurveyResponseSelect.serializer(), jsonObject)
                    }
                }
                "number" -> {
                    // If stringResponse exists, it's an emoji response
                    // Otherwise it's a regular number response
                    if (jsonObject.containsKey("stringResponse")) {
                        // Only the key's presence counts here, so "stringResponse": null still
                        // picks Emoji.
                        json.decodeFromJsonElement(SurveyResponseEmoji.serializer(), jsonObject)
                    } else {
                        json.decodeFromJsonElement(SurveyResponseNumber.serializer(), jsonObject)
                    }
                }
                else -> throw IllegalArgumentException("Unknown survey response type: $type")
            }
        } catch (e: Exception) {
            // The unknown-type exception above is also caught, so its message ends up after this
            // prefix. The original exception is kept as the cause.
            throw IllegalArgumentException("Failed to deserialize SurveyResponse with type '$type': ${e.message}", e)
        }
    }

    /**
     * Builds each JSON object key by key instead of using the generated serializers, so the output
     * holds only the keys listed for each class.
     */
    override fun serialize(encoder: Encoder, value: SurveyResponse) {
        val jsonEncoder = encoder as JsonEncoder
        val jsonObject = when (value) {
            is SurveyResponseMultiSelect -> buildJsonObject {
                put("blockId", value.blockId)
                put("type", value.type)
                // Written as a JSON array, which sends it back to MultiSelect on read, provided
                // the type field is "string".
                put("value", json.encodeToJsonElement(ListSerializer(Int.serializer()), value.value))
                put("stringResponse", json.encodeToJsonElement(ListSerializer(String.serializer()), value.stringResponse))
                // The otherText key is omitted when null, not written as JSON null.
                value.otherText?.let { put("otherText", it) }
            }
            is SurveyResponseText -> buildJsonObject {
                put("blockId", value.blockId)
                put("type", value.type)
                put("value", value.value)
                put("stringResponse", value.stringResponse)
            }
            is SurveyResponseNPS -> buildJsonObject {
                put("blockId", value.blockId)
                put("type", value.type)
                put("value", value.value)
                put("max", value.max)
            }
            is SurveyResponseSelect -> buildJsonObject {
                put("blockId", value.blockId)
                put("type", value.type)
                put("value", value.value)
                put("stringResponse", value.stringResponse)
                value.otherText?.let { put("otherText", it) }
            }
            is SurveyResponseNumber -> buildJsonObject {
                put("blockId", value.blockId)
                put("type", value.type)
                put("value", value.value)
                // No stringResponse key is written here, which keeps a Number from being read back
                // as an Emoji.
                put("max", value.max)
            }
            is SurveyResponseEmoji -> buildJsonObject {
                put("blockId", value.blockId)
                put("type", value.type)
                put("value", value.value)
                put("max", value.max)
                // This key is the marker that deserialize checks to choose Emoji for "number"
                // responses.
                put("stringResponse", value.stringResponse)
            }
        }
        // Writes the finished tree straight to the output, bypassing the descriptor.
        jsonEncoder.encodeJsonElement(jsonObject)
    }
}
