/*
 * Holds one nudge step's id, title, content blocks, form factor and optional goal.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * Decoded input may omit goal, which then defaults to null.
 */
@Serializable
data class NudgeStep(
    val id: Int,
    val title: String,
    val content: List<ContentBlock>,
    val formFactor: FormFactor,
    val goal: Goal? = null,
)
