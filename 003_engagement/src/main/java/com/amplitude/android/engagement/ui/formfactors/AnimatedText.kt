package com.amplitude.android.engagement.ui.formfactors

import android.graphics.Typeface
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.amplitude.android.engagement.ui.theme.contentSecondary
import com.amplitude.android.engagement.ui.theme.primary
import kotlinx.coroutines.delay

val LocalAnimationCoordinator = compositionLocalOf { AnimationCoordinator() }

/**
 * Animated text composable function.
 * Uses AnimationCoordinator to track animation state.
 * Renders markdown content with links and animation support.
 */
@Composable
fun AnimatedMarkdown(
    content: String,
    modifier: Modifier = Modifier,
    animationType: String? = null,
    contentKey: String? = null,
    textColor: Color = contentSecondary,
    linkTextColor: Color = primary,
    textAlign: Int = View.TEXT_ALIGNMENT_VIEW_START,
    textSize: Float = 14f,
    fontWeight: FontWeight? = FontWeight.Medium,
    typeface: Typeface? = null,
    lineSpacingMultiplier: Float = 1.5f,
    animationDelayMs: Long = 0,
    onLinkTap: ((String) -> Unit)? = null,
) {
    val coordinator = LocalAnimationCoordinator.current

    // Use contentKey if provided, otherwise use content itself as key
    val key = contentKey ?: content

    // Track displayed content - show full if animation completed, otherwise resume from the saved partial display (or empty)
    var displayedContent by remember(key, content) {
        // Keyed on both key and content, so changing either discards the old displayed text and
        // re-reads the coordinator.
        mutableStateOf(
            if (coordinator.isAnimationCompleted(key)) {
                content
            } else {
                // A saved partial display lets a re-created composable continue from where it
                // stopped; with nothing saved it starts empty.
                coordinator.getPartialDisplay(key) ?: ""
            },
        )
    }

    // Create animation instance
    val animation = remember(animationType) {
        TextAnimationFactory.createAnimation(TextAnimationType.fromString(animationType))
    }

    // Start the text animation
    LaunchedEffect(key, content) {
        // Completed content is shown in full at once, with no delay and no replay.
        if (coordinator.isAnimationCompleted(key)) {
            displayedContent = content
            return@LaunchedEffect
        }
        if (animationDelayMs > 0) {
            delay(animationDelayMs)
        }

        // Only a typewriter animation resumes from the saved partial text; other types restart
        // from the first character.
        val resumeCount = if (animation is TypewriterAnimation) {
            animation.visibleCountForSavedPrefix(content, displayedContent)
        } else {
            0
        }

        coordinator.startAnimation {
            try {
                animation.animate(
                    text = content,
                    onUpdate = { text ->
                        displayedContent = text
                        // Track partial display progress under the content key
                        coordinator.setPartialDisplay(key, text)
                    },
                    onFinished = {
                        // Mark the content key as completed
                        coordinator.setAnimationCompleted(key)
                    },
                    resumeFromVisibleCount = resumeCount,
                )
            } finally {
                // The finally block also runs when the coroutine is cancelled, e.g. when key or
                // content changes or the composable leaves composition, so finishAnimation is
                // reached on every exit path.
                coordinator.finishAnimation()
            }
        }
    }

    // We render either the animated content OR the full content, never both
    val markdownContent = when (animation) {
        is NoAnimation -> content // Show full content immediately
        else -> displayedContent // Show animated/partial content
    }

    // NoAnimation renders content directly, so displayedContent is ignored for it.
    MarkdownText(
        markdown = markdownContent,
        textColor = textColor,
        linkTextColor = linkTextColor,
        textAlign = textAlign,
        textSize = textSize,
        modifier = modifier,
        onLinkTap = onLinkTap,
        fontWeight = fontWeight,
        typeface = typeface,
        lineSpacingMultiplier = lineSpacingMultiplier,
    )
}
