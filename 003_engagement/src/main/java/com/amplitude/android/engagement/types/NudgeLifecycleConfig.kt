package com.amplitude.android.engagement.types

import kotlinx.serialization.json.JsonElement

/**
 * Kept as raw JSON: the native side only passes it back to the JS engine.
 */
typealias NudgeLifecycleConfig = JsonElement
