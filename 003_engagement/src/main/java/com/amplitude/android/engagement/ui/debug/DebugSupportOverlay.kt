package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * What the debug sheet shows over its tabs: nothing, or the bug report form.
 */
internal enum class DebugSupportOverlay {
    None,
    BugReport,
}

internal val LocalDebugBugReportUnsavedState = staticCompositionLocalOf<DebugBugReportUnsavedState> {
    error("No DebugBugReportUnsavedState provided")
}

internal val LocalDebugSupportOverlayState = staticCompositionLocalOf<MutableState<DebugSupportOverlay>> {
    error("No debug support overlay state provided")
}
