/*
 * Lists goal kinds, each encoded as the snake_case string in its SerialName, so CTA_CLICKED is
 * written as "cta_clicked".
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class GoalType {
    @SerialName("page_visited")
    PAGE_VISITED,

    @SerialName("element_clicked")
    ELEMENT_CLICKED,

    @SerialName("cta_clicked")
    CTA_CLICKED,

    @SerialName("event_tracked")
    EVENT_TRACKED,

    /**
     * UNKNOWN is an ordinary constant encoded as "unknown"; nothing here maps other strings onto
     * it.
     */
    @SerialName("unknown")
    UNKNOWN,
}
