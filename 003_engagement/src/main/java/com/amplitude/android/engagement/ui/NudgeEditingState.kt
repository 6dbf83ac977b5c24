/*
 * Tracks, as observable Compose state, whether the user is editing inside a nudge: gaining focus
 * turns it on and dismissal turns it off.
 */
package com.amplitude.android.engagement.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class NudgeEditingState {
    var isActive by mutableStateOf(false)
        private set

    fun onFocusGained() {
        if (!isActive) isActive = true
    }

    fun onDismiss() { isActive = false }
}
