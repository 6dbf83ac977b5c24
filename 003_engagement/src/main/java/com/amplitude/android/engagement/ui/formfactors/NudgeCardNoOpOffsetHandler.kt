/*
 * Offset handler for nudge cards that ignores every offset it receives.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.ui.geometry.Offset

internal object NudgeCardNoOpOffsetHandler : (Offset) -> Unit {
    override fun invoke(offset: Offset) { /* no-op */ }
}
