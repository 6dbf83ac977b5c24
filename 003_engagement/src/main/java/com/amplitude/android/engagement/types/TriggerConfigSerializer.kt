/*
 * Converts TriggerConfig values to and from a JSON object with a "type" string, a "data" element
 * and a "conditions" list of lists. Deserialization reads the whole object at once. It picks the
 * TriggerConfig variant from the type string, then decodes "data" with that variant's serializer.
 * Serialization goes the other way: it builds a JsonObject whose type string matches a deserialize
 * branch, then writes it in one call. Both directions only work with the kotlinx JSON format,
 * because they cast the decoder or encoder to its JSON form.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal object TriggerConfigSerializer : KSerializer<TriggerConfig> {
    /**
     * Shared by both directions for nested payloads. Because unknown keys are ignored, extra
     * fields inside "data" are dropped and do not make decoding fail.
     */
    val triggerConfigJson =
        Json {
            ignoreUnknownKeys = true
        }

    /**
     * Neither method reads this descriptor. Both work on whole JsonElements instead, so this only
     * declares the expected shape: "type" is required, and "data" and "conditions" are optional.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("TriggerConfig") {
            element<String>("type")
            element<JsonElement>("data", isOptional = true)
            element<List<List<JsonElement>>>("conditions", isOptional = true)
        }

    override fun deserialize(decoder: Decoder): TriggerConfig {
        // With any non-JSON decoder this cast throws ClassCastException.
        val jsonDecoder = decoder as JsonDecoder
        val jsonObject = jsonDecoder.decodeJsonElement().jsonObject
        // A missing "type" throws here. An object or array under "type" makes jsonPrimitive throw
        // instead. A non-string primitive such as 5 yields its content "5", which later reaches
        // the unknown-type branch.
        val type = jsonObject["type"]?.jsonPrimitive?.content ?: throw IllegalArgumentException("Missing type field")

        // When the key is absent, conditions stays an empty list. Each inner list is kept as raw
        // JsonElements and is not interpreted here.
        var conditions = emptyList<List<JsonElement>>()
        if (jsonObject["conditions"] != null) {
            conditions =
                triggerConfigJson.decodeFromJsonElement(
                    ListSerializer(ListSerializer(JsonElement.serializer())),
                    jsonObject["conditions"]!!,
                )
        }

        // Matching is case-sensitive: "Element_Clicked" is not recognised and falls to the
        // unknown-type error. The four branches below all require "data". Each throws
        // IllegalArgumentException naming its type when "data" is missing.
        return when (type) {
            "element_appeared" -> {
                TriggerConfig.ElementAppeared(
                    ElementAppearedTriggerConfig(
                        type = type,
                        data =
                            triggerConfigJson.decodeFromJsonElement(
                                ElementAppearedData.serializer(),
                                jsonObject["data"]
                                    ?: throw IllegalArgumentException(
                                        "Missing data for element_appeared",
                                    ),
                            ),
                        conditions = conditions,
                    ),
                )
            }
            "element_clicked" -> {
                TriggerConfig.ElementClicked(
                    ElementClickedTriggerConfig(
                        type = type,
                        data =
                            triggerConfigJson.decodeFromJsonElement(
                                ElementClickedData.serializer(),
                                jsonObject["data"]
                                    ?: throw IllegalArgumentException(
                                        "Missing data for element_clicked",
                                    ),
                            ),
                        conditions = conditions,
                    ),
                )
            }
            "analytics_event" -> {
                TriggerConfig.Event(
                    EventTriggerConfig(
                        type = type,
                        data =
                            triggerConfigJson.decodeFromJsonElement(
                                EventData.serializer(),
                                jsonObject["data"]
                                    ?: throw IllegalArgumentException(
                                        "Missing data for analytics_event",
                                    ),
                            ),
                        conditions = conditions,
                    ),
                )
            }
            "after_time" -> {
                TriggerConfig.AfterTime(
                    AfterTimeTriggerConfig(
                        type = type,
                        data =
                            triggerConfigJson.decodeFromJsonElement(
                                AfterTimeData.serializer(),
                                jsonObject["data"]
                                    ?: throw IllegalArgumentException(
                                        "Missing data for after_time",
                                    ),
                            ),
                        conditions = conditions,
                    ),
                )
            }
            "immediately", "smart_delay", "none", "user_confusion", "rage_click" -> {
                // These five strings share one variant. Here "data" is optional and is stored as
                // the raw JsonElement, or null when absent. The type is matched against enum
                // constant names without regard to case. A listed string with no matching constant
                // silently becomes NONE rather than failing.
                TriggerConfig.Simple(
                    SimpleTriggerConfig(
                        type =
                            SimpleNudgeTriggerType.values().find { it.name.lowercase() == type.lowercase() }
                                ?: SimpleNudgeTriggerType.NONE,
                        conditions = conditions,
                        data = jsonObject["data"],
                    ),
                )
            }
            else -> {
                // Any other type string is rejected. A config whose type is not listed above can
                // never be decoded.
                throw IllegalArgumentException("Unknown trigger type: $type")
            }
        }
    }

    /**
     * Writes the variant as a single JSON object built in memory. The type strings written here
     * must equal the strings deserialize matches, or the output cannot be read back.
     */
    override fun serialize(
        encoder: Encoder,
        value: TriggerConfig,
    ) {
        // Throws ClassCastException for non-JSON encoders, just as deserialize does.
        val jsonEncoder = encoder as JsonEncoder
        val jsonObject =
            buildJsonObject {
                when (value) {
                    is TriggerConfig.Simple -> {
                        // Written as the lowercased enum name. It reads back only if that name,
                        // once lowercased, is one of the five strings listed in the simple-type
                        // branch of deserialize. For example, NONE becomes "none", which matches.
                        put("type", value.config.type.name.lowercase())
                        // Conditions are always written, so an empty list appears as [] and not as
                        // a missing key. Deserialize treats both forms as an empty list.
                        put("conditions", Json.encodeToJsonElement(ListSerializer(ListSerializer(JsonElement.serializer())), value.config.conditions))
                        // A null data is left out of the object rather than written as JSON null.
                        // This mirrors the optional read in deserialize.
                        value.config.data?.let { put("data", it) }
                    }
                    is TriggerConfig.Event -> {
                        // Same string as the "analytics_event" branch in deserialize. Its data is
                        // encoded with the EventData serializer, matching how it is decoded.
                        put("type", "analytics_event")
                        put("data", triggerConfigJson.encodeToJsonElement(EventData.serializer(), value.config.data))
                        put(
                            "conditions",
                            triggerConfigJson.encodeToJsonElement(
                                ListSerializer(
                                    ListSerializer(JsonElement.serializer()),
                                ),
                                value.config.conditions,
                            ),
                        )
                    }
                    is TriggerConfig.ElementAppeared -> {
                        // Same string as the "element_appeared" branch in deserialize, so this
                        // variant reads back with its data and conditions.
                        put("type", "element_appeared")
                        put(
                            "data",
                            triggerConfigJson.encodeToJsonElement(ElementAppearedData.serializer(), value.config.data),
                        )
                        put(
                            "conditions",
                            triggerConfigJson.encodeToJsonElement(
                                ListSerializer(
                                    ListSerializer(JsonElement.serializer()),
                                ),
                                value.config.conditions,
                            ),
                        )
                    }
                    is TriggerConfig.ElementClicked -> {
                        // Same string as the "element_clicked" branch in deserialize.
                        // ElementClickedData goes through the shared lenient Json instance.
                        put("type", "element_clicked")
                        put(
                            "data",
                            triggerConfigJson.encodeToJsonElement(ElementClickedData.serializer(), value.config.data),
                        )
                        put(
                            "conditions",
                            triggerConfigJson.encodeToJsonElement(
                                ListSerializer(
                                    ListSerializer(JsonElement.serializer()),
                                ),
                                value.config.conditions,
                            ),
                        )
                    }
                    is TriggerConfig.AfterTime -> {
                        // Same string as the "after_time" branch in deserialize. Its data is
                        // encoded with the AfterTimeData serializer.
                        put("type", "after_time")
                        put(
                            "data",
                            triggerConfigJson.encodeToJsonElement(AfterTimeData.serializer(), value.config.data),
                        )
                        put(
                            "conditions",
                            triggerConfigJson.encodeToJsonElement(
                                ListSerializer(
                                    ListSerializer(JsonElement.serializer()),
                                ),
                                value.config.conditions,
                            ),
                        )
                    }
                }
            }

        // The finished object is handed to the encoder in one call. No fields are streamed through
        // the descriptor.
        jsonEncoder.encodeJsonElement(jsonObject)
    }
}
