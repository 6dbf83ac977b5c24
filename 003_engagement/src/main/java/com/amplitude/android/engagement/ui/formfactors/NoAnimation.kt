/*
 * Shows the whole text in one onUpdate call, then calls onFinished, with no delay.
 */
package com.amplitude.android.engagement.ui.formfactors

class NoAnimation : TextAnimation {
    override suspend fun animate(
        text: String,
        onUpdate: (String) -> Unit,
        onFinished: suspend () -> Unit,
        resumeFromVisibleCount: Int
    ) {
        onUpdate(text)
        onFinished()
    }
}
