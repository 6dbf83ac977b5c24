/*
 * Builds the shared card surface by handing the step content a modifier chain that caps width and
 * height, swallows taps, and draws a themed shadow, background, clip and padding.
 * rememberSafePadding computes the outer insets that the overlay form factors put around this
 * card.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.ui.formfactors.layout.NudgeStepContent
import com.amplitude.android.engagement.ui.rememberKeyboardOverlapBottomPx
import com.amplitude.android.engagement.ui.rememberSystemBarInsets
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import com.amplitude.android.engagement.ui.theme.cssShadow

/**
 * The card surface every form factor draws around the step content: width cap of the form factor,
 * shadow, background, corner radius and padding. Taps on the card never reach what lies below it.
 */
@Composable
internal fun NudgeCard(
    nudge: Nudge,
    step: NudgeStep,
    stepIndex: Int,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    maxHeight: Float? = null,
) {
    val theme = NudgeTheme.theme
    val shape = RoundedCornerShape(theme.cornerRadius.dp)
    // An infinite width from the theme means no width cap.
    val maxWidth = theme.maxContentWidth(step)
    // Order matters: widthIn before fillMaxWidth caps the fill, and the shadow is drawn before
    // clip so it is not cut off.
    NudgeStepContent(
        nudge = nudge,
        step = step,
        stepIndex = stepIndex,
        onClose = onClose,
        modifier = modifier
            .then(if (maxWidth.isFinite()) Modifier.widthIn(max = maxWidth.dp) else Modifier)
            .fillMaxWidth()
            .then(if (maxHeight != null) Modifier.heightIn(max = maxHeight.dp) else Modifier)
            .pointerInput(Unit) { detectTapGestures(onTap = NudgeCardNoOpOffsetHandler) }
            .cssShadow(theme.shadow, shape)
            .background(theme.backgroundPrimaryColor, shape)
            .clip(shape)
            .padding(theme.cardPadding.dp),
    )
}

/** Padding that keeps an overlay clear of the system bars and the keyboard, plus the theme's margin. */
@Composable
internal fun rememberSafePadding(): PaddingValues {
    // Insets and keyboard overlap are in pixels and are converted to dp below.
    val insets by rememberSystemBarInsets()
    val keyboard by rememberKeyboardOverlapBottomPx()
    val margin = NudgeTheme.theme.padding.dp
    return with(LocalDensity.current) {
        // The bottom inset takes the larger of the bar inset and the keyboard overlap rather than
        // their sum: a 48 px bar inset and a 700 px keyboard give 700 px plus the margin.
        PaddingValues(
            start = insets.left.toDp() + margin,
            top = insets.top.toDp() + margin,
            end = insets.right.toDp() + margin,
            bottom = maxOf(insets.bottom, keyboard).toDp() + margin,
        )
    }
}
