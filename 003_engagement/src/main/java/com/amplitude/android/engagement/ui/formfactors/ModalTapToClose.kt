/*
 * Offset handler that calls onClose on each invocation, whatever the offset passed in.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.ui.geometry.Offset

internal class ModalTapToClose(
    private val onClose: () -> Unit,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        onClose()
    }
}
