package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * Where an embedded card is placed. Values other than [BEFORE]/[AFTER]/[REPLACE]
 * are rejected at deserialization time.
 */
@Serializable(with = CardPositionSerializer::class)
enum class CardPosition {
    /**
     * Written as "before", "after" or "replace". "prepend" and "append" also read as BEFORE and
     * AFTER.
     */
    BEFORE,
    AFTER,
    REPLACE,
}
