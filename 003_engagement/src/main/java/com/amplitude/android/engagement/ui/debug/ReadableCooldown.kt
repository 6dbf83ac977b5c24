package com.amplitude.android.engagement.ui.debug

/** Human-readable cooldown description. */
internal data class ReadableCooldown(val limit: String, val message: String?)
