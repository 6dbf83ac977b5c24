/*
 * Describes one button as serializable data: every field may be null, buttonType becomes PRIMARY
 * when its key is missing, and actions may be plain, conditional or default.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class ButtonMeta(
    val label: String? = null,
    val action: Action? = null,
    val actions: Action? = null,
    val buttonType: ButtonType? = ButtonType.PRIMARY,
    val conditionalActions: List<NudgeConditionalAction>? = null,
    val defaultAction: Action? = null,
    val defaultActions: Action? = null,
)
