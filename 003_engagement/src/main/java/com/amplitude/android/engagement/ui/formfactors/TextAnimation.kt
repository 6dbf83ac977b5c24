package com.amplitude.android.engagement.ui.formfactors

interface TextAnimation {
    /**
     * Implementations pass the text to show to onUpdate and then call onFinished, as NoAnimation
     * does.
     */
    suspend fun animate(
        text: String,
        onUpdate: (String) -> Unit,
        onFinished: suspend () -> Unit,
        /** When non-zero, resume from this many visible characters. */
        resumeFromVisibleCount: Int = 0
    )
}
