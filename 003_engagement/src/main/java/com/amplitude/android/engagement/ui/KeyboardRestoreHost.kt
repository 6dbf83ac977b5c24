package com.amplitude.android.engagement.ui

import androidx.compose.runtime.State

/**
 * Holds the focused text block and a trigger used to restore keyboard focus
 * on a text input.
 */
internal data class KeyboardRestoreHost(
    val onTextInputFocusGained: (String) -> Unit,
    val restoreTrigger: State<Int>,
    val focusedTextBlockId: State<String?>,
    val clearRestoreTrigger: () -> Unit
)
