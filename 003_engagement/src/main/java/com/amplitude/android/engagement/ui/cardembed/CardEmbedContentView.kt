package com.amplitude.android.engagement.ui.cardembed

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.CardFormFactor
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.ui.CardEmbedPresentationHost
import com.amplitude.android.engagement.ui.NudgeView
import com.amplitude.android.engagement.ui.LocalEngagement
import com.amplitude.android.engagement.ui.LocalNudgeEditingState
import com.amplitude.android.engagement.ui.LocalNudgePresentationHost
import com.amplitude.android.engagement.ui.formfactors.LocalAnimationCoordinator
import com.amplitude.android.engagement.ui.theme.LocalTheme
import com.amplitude.android.engagement.ui.theme.Theme

/**
 * Rendering helpers for a nudge card embedded in a container.
 *
 *  - [CardEmbedProviders] pushes the engagement, the embed-scoped presentation host, its
 *    editing state and its animation coordinator into the composition, so input fields
 *    inside the embed find the right editing state.
 *
 *  - [CardEmbedNudgeView] wraps [NudgeView] with the presentation host and theme.
 *
 *  - [CardEmbedContentView] reads the nudge, step and engagement off a [CardNudgeContent]
 *    and renders it. It renders nothing if the current step's form factor isn't a card.
 */

// Pushes the engagement, presentation host, editing state and animation coordinator into the
// composition. A tap anywhere in the content clears focus and ends editing while it is active.
@Composable
internal fun CardEmbedProviders(
    engagement: AmplitudeEngagementImpl,
    presentationHost: CardEmbedPresentationHost,
    theme: Theme?,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalEngagement provides engagement,
        LocalNudgePresentationHost provides presentationHost,
        LocalNudgeEditingState provides presentationHost.editingState,
        LocalAnimationCoordinator provides presentationHost.animationCoordinator,
    ) {
        CompositionLocalProvider(LocalTheme provides theme) {
            // Read here, inside the outer provider, so it resolves to
            // presentationHost.editingState.
            val editingState = LocalNudgeEditingState.current
            val focusManager = LocalFocusManager.current
            Box(
                modifier = Modifier.pointerInput(editingState.isActive) {
                    // While editing is inactive, no tap detector is installed here, and taps reach
                    // the content unhandled by this box.
                    if (!editingState.isActive) return@pointerInput
                    // Forced clearFocus drops focus even if the focused field would keep it, and
                    // only then does the editing state dismiss.
                    detectTapGestures(onTap = {
                        focusManager.clearFocus(force = true)
                        editingState.onDismiss()
                    })
                },
            ) {
                content()
            }
        }
    }
}

// Renders the nudge step with the embed-scoped providers seeded; dismissing goes through the
// engagement.
@Composable
internal fun CardEmbedNudgeView(
    engagement: AmplitudeEngagementImpl,
    nudge: Nudge,
    stepIndex: Int,
    presentationHost: CardEmbedPresentationHost,
    theme: Theme?,
) {
    CardEmbedProviders(
        engagement = engagement,
        presentationHost = presentationHost,
        theme = theme,
    ) {
        // Keyed on engagement and nudge, so the same callback survives recompositions and a new
        // one is built when either changes.
        val onDismiss = remember(engagement, nudge) { {
            engagement.dismissNudge(nudge)
        } }

        NudgeView(
            nudge = nudge,
            stepIndex = stepIndex,
            onClose = onDismiss,
        )
    }
}

/** Entry point — reads the engagement/host/nudge off the [content] carrier and renders it
  * through [CardEmbedNudgeView]. Renders nothing if the step index is out of range or the
  * current step isn't a card-form-factor step.
  */
@Composable
internal fun CardEmbedContentView(content: CardNudgeContent) {
    // getOrNull turns a negative or too-large stepIndex into rendering nothing instead of
    // throwing.
    val step = content.nudge.steps.getOrNull(content.stepIndex) ?: return
    // Steps with any other form factor render nothing in an embed.
    if (step.formFactor !is CardFormFactor) return
    CardEmbedNudgeView(
        engagement = content.engagement,
        nudge = content.nudge,
        stepIndex = content.stepIndex,
        presentationHost = content.presentationHost,
        theme = content.theme,
    )
}
