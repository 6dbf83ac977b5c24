/*
 * Enumerates trigger kinds, each serialized under a snake_case name, and exposes each constant's
 * serialized name at runtime.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TriggerType {
    @SerialName("analytics_event")
    ANALYTICS_EVENT,

    @SerialName("element_appeared")
    ELEMENT_APPEARED,

    @SerialName("element_clicked")
    ELEMENT_CLICKED,

    @SerialName("after_time")
    AFTER_TIME,

    @SerialName("direct")
    DIRECT,

    @SerialName("immediately")
    IMMEDIATELY,

    @SerialName("active")
    ACTIVE,

    @SerialName("smart_delay")
    SMART_DELAY,

    @SerialName("rage_click")
    RAGE_CLICK,

    @SerialName("user_confusion")
    USER_CONFUSION,

    @SerialName("none")
    NONE,

    @SerialName("unknown")
    UNKNOWN;

    /**
     * Looks up the element name at this constant's ordinal in the generated serializer descriptor,
     * so ELEMENT_CLICKED yields element_clicked, matching its SerialName.
     */
    val serialName: String get() = serializer().descriptor.getElementName(ordinal)
}
