/*
 * Sets the Amplitude view tag as a semantics property on a node.
 */
package com.amplitude.android.engagement.ui.anchoring

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal class AmplitudeViewTagSemantics(
    private val tag: String?,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // A null tag adds no property.
        tag?.let { semantics.amplitudeViewTagProperty = it }
    }
}
