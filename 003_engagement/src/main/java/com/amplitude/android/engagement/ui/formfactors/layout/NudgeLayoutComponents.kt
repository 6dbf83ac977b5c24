/*
 * Lays out the inside of a nudge step: a header with the title and close button, the content
 * blocks, and a footer with the buttons, step counter and an optional snooze button.
 * NudgeStepContent either draws a single step directly or, for a carousel, puts one
 * NudgeLayoutComponents per step into a horizontal pager. In the carousel case the engagement
 * controller can scroll the pager, and a settled swipe sends a go-to-step action back. Layout uses
 * a single column, or for horizontal steps that contain media, a row with the media on one side.
 * Footer holds buttons back until text animations finish and until survey answers allow them, and
 * it resolves conditional actions before handing them to the action handler.
 */
package com.amplitude.android.engagement.ui.formfactors.layout

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.ButtonBlock
import com.amplitude.android.engagement.types.ButtonMeta
import com.amplitude.android.engagement.types.ButtonType
import com.amplitude.android.engagement.types.ContentAlignment
import com.amplitude.android.engagement.types.ContentBlock
import com.amplitude.android.engagement.types.GoToNudgeStepAction
import com.amplitude.android.engagement.types.ImageBlock
import com.amplitude.android.engagement.types.LinkAction
import com.amplitude.android.engagement.types.MarkdownBlock
import com.amplitude.android.engagement.types.NoAction
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.NudgeStepLayout
import com.amplitude.android.engagement.types.SnoozeAction
import com.amplitude.android.engagement.types.StepCounterFormat
import com.amplitude.android.engagement.types.StepForwardAction
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyTextBlock
import com.amplitude.android.engagement.types.SurveyTextShortBlock
import com.amplitude.android.engagement.types.UseConditionalLogicAction
import com.amplitude.android.engagement.types.VideoBlock
import com.amplitude.android.engagement.types.hasIncompleteRequiredSurveyBlock
import com.amplitude.android.engagement.types.isOversized
import com.amplitude.android.engagement.ui.LocalEngagement
import com.amplitude.android.engagement.ui.anchoring.AnchorActionRegistry
import com.amplitude.android.engagement.ui.formfactors.AnimatedMarkdown
import com.amplitude.android.engagement.ui.formfactors.LocalAnimationCoordinator
import com.amplitude.android.engagement.ui.formfactors.content.ButtonBlockView
import com.amplitude.android.engagement.ui.formfactors.content.ImageBlockView
import com.amplitude.android.engagement.ui.formfactors.content.VideoBlockView
import com.amplitude.android.engagement.ui.formfactors.content.surveys.SurveyListView
import com.amplitude.android.engagement.ui.formfactors.content.surveys.SurveyRatingView
import com.amplitude.android.engagement.ui.formfactors.content.surveys.SurveyTextView
import com.amplitude.android.engagement.ui.state.LocalSurveyResponse
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import kotlinx.coroutines.launch

/**
 * Shared step layout of every form factor: the view draws the card surface and calls this for
 * what is inside it. A carousel nudge pages through all of its steps.
 */
@Composable
internal fun NudgeStepContent(
    nudge: Nudge,
    step: NudgeStep,
    stepIndex: Int,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nudges that are not carousels skip the pager and its effects entirely and draw only the
    // given step.
    if (!nudge.isCarousel) {
        NudgeLayoutComponents(nudge, step, stepIndex, onClose).Layout(modifier)
        return
    }
    val engagement = LocalEngagement.current
    // The pager opens on the current step, and its page count is the number of steps in the nudge.
    val pagerState = rememberPagerState(initialPage = stepIndex) { nudge.steps.size }
    val scope = rememberCoroutineScope()
    // Wrapping stepIndex lets the long-running collector below compare against the latest step
    // without restarting the effect each time the step changes.
    val currentStepIndex by rememberUpdatedState(stepIndex)
    LaunchedEffect(pagerState) {
        // The handler is registered once per pager state. When no controller exists for this
        // variant, only swipes move the pager.
        engagement.carouselNavigationControllers[nudge.variantId]?.setNavigateHandler { page ->
            scope.launch { pagerState.animateScrollToPage(page) }
        }
        // A swipe that settles on another page asks the JS side to go to that step.
        snapshotFlow { pagerState.settledPage }.collect { page ->
            if (page != currentStepIndex) {
                // Only a settled page that differs from the current step sends an action, so
                // settling on the step already shown sends nothing.
                engagement.execNudgeAction(nudge.variantId, GoToNudgeStepAction(page), ButtonMeta())
            }
        }
    }
    // Each page builds its own components with its own step and index, so the counter and the
    // content keys on a page describe that page, not the current step.
    HorizontalPager(state = pagerState, modifier = modifier, verticalAlignment = Alignment.Top) { page ->
        NudgeLayoutComponents(nudge, nudge.steps[page], page, onClose).Layout(Modifier.fillMaxWidth())
    }
}

/**
 * The pieces a step layout arranges: title, close, content blocks, buttons, step counter, snooze.
 */
internal class NudgeLayoutComponents(
    val nudge: Nudge,
    val step: NudgeStep,
    val stepIndex: Int,
    val onClose: () -> Unit,
) {
    @Composable
    fun Layout(modifier: Modifier = Modifier) {
        val theme = NudgeTheme.theme
        val formFactor = step.formFactor
        val isMedia = { b: ContentBlock -> b is ImageBlock || b is VideoBlock }
        // Media is moved to a side column only when the layout is horizontal and the step has at
        // least one image or video. Otherwise every block stays in content order in one column.
        val sideMedia = formFactor.layout == NudgeStepLayout.HORIZONTAL && step.content.any(isMedia)
        // The body is shared by both layouts. In the side-media case it skips image and video
        // blocks, which the media column draws instead. Each block keeps its original index either
        // way.
        val body: @Composable ColumnScope.() -> Unit = {
            Header()
            step.content.forEachIndexed { i, block ->
                if (!(sideMedia && isMedia(block))) Block(block, i)
            }
            Footer()
        }
        // The scroll goes on the outer container, so the whole step scrolls as one rather than
        // each column on its own.
        val scrolling = modifier.verticalScroll(rememberScrollState())
        if (!sideMedia) {
            Column(scrolling, verticalArrangement = Arrangement.spacedBy(theme.gaps.dp), content = body)
            return
        }
        // Horizontal layout: media on one side, text and buttons on the other.
        val media: @Composable RowScope.() -> Unit = {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(theme.gaps.dp)) {
                step.content.forEachIndexed { i, block -> if (isMedia(block)) Block(block, i) }
            }
        }
        Row(scrolling, horizontalArrangement = Arrangement.spacedBy(theme.gaps.dp)) {
            // Only "right" or "end" put the media after the text; any other value, including null,
            // puts it first.
            val mediaAtEnd = formFactor.mediaPosition == "right" || formFactor.mediaPosition == "end"
            if (!mediaAtEnd) media()
            // Both the media column and the text column take weight 1f, so they split the row
            // width equally.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(theme.gaps.dp), content = body)
            if (mediaAtEnd) media()
        }
    }

    @Composable
    private fun Header() {
        val theme = NudgeTheme.theme
        // Nothing is drawn when the title is blank and the nudge cannot be dismissed. A blank
        // title on a dismissible nudge still draws the row, so the close button shows.
        if (step.title.isBlank() && !nudge.isDismissible) return
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Text(
                step.title,
                style = theme.titleFont(),
                color = theme.contentPrimaryColor,
                textAlign = when (step.formFactor.titleAlignment) {
                    ContentAlignment.CENTER -> TextAlign.Center
                    ContentAlignment.END -> TextAlign.End
                    else -> TextAlign.Start
                },
                modifier = Modifier.weight(1f),
            )
            if (nudge.isDismissible) {
                IconButton(onClick = onClose, modifier = Modifier.size(24.dp)) {
                    Icon(Icons.Filled.Close, contentDescription = "Close", tint = theme.contentSecondaryColor)
                }
            }
        }
    }

    @Composable
    private fun Block(block: ContentBlock, index: Int) {
        val engagement = LocalEngagement.current
        val theme = NudgeTheme.theme
        // Markdown gets a content key made of variant, step id and block index, which is different
        // for each markdown block on each step of the nudge.
        when (block) {
            is MarkdownBlock -> AnimatedMarkdown(
                block.meta.value,
                modifier = Modifier.fillMaxWidth(),
                animationType = step.formFactor.textAnimation,
                contentKey = "${nudge.variantId}-${step.id}-$index",
                textColor = theme.contentSecondaryColor,
                linkTextColor = theme.linkColor,
                textAlign = when (step.formFactor.contentAlignment) {
                    // Markdown alignment is given as View text-alignment constants, and anything
                    // other than CENTER or END falls back to the view start.
                    ContentAlignment.CENTER -> View.TEXT_ALIGNMENT_CENTER
                    ContentAlignment.END -> View.TEXT_ALIGNMENT_VIEW_END
                    else -> View.TEXT_ALIGNMENT_VIEW_START
                },
                textSize = theme.fontSizeBase,
                typeface = theme.getTypeface(),
                onLinkTap = { engagement.handleLinkTap(nudge.variantId, stepIndex, it) },
            )
            is ImageBlock -> ImageBlockView(
                block,
                onTap = (block.meta.action as? LinkAction)?.let { ImageTapLinkHandler(engagement, this, it) },
            )
            is VideoBlock -> VideoBlockView(block)
            is SurveyTextShortBlock -> SurveyTextView(block.uuid, block.meta, singleLine = true)
            is SurveyTextBlock -> SurveyTextView(block.uuid, block.meta, singleLine = false)
            is SurveyListBlock -> SurveyListView(block)
            is SurveyRatingBlock -> SurveyRatingView(block)
            // Buttons are laid out together by Footer.
            is ButtonBlock -> Unit
        }
    }

    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    private fun Footer() {
        val engagement = LocalEngagement.current
        val theme = NudgeTheme.theme
        // Reading the survey state value here makes the footer recompose when answers change, so
        // the buttons enable and disable along with them.
        val surveyResponse = LocalSurveyResponse.current.surveyState.value
        // Buttons wait for the typewriter text; primary ones also for a required or too long answer.
        val animationsComplete = LocalAnimationCoordinator.current.getAreAllAnimationsComplete().value
        // A primary button is disabled while a required survey block is incomplete or the response
        // is oversized. Other buttons wait only for the animations.
        val surveyBlocked = step.hasIncompleteRequiredSurveyBlock(surveyResponse) || surveyResponse.isOversized
        val vertical = step.formFactor.layout == NudgeStepLayout.VERTICAL
        // Vertical layouts sort the buttons primary-first, while horizontal ones keep content
        // order. The snooze button, built from the nudge's snooze label, is added last and only
        // when the nudge is snoozable.
        val buttons = step.content.filterIsInstance<ButtonBlock>()
            .let { if (vertical) it.sortedWith(ActionsPrimaryFirstComparator()) else it } +
            listOfNotNull(
                ButtonBlock(ButtonMeta(label = nudge.snoozeLabel, action = SnoozeAction(), buttonType = ButtonType.SNOOZE))
                    .takeIf { nudge.isSnoozable },
            )
        val counter = nudge.showStepCounter
        // With no buttons and no counter the footer draws nothing, not even an empty container.
        if (buttons.isEmpty() && !counter) return

        // Until the animations finish, buttons are laid out at alpha 0. They already take their
        // space, and become visible without changing the footer's size.
        val button: @Composable (ButtonBlock, Modifier) -> Unit = { block, mod ->
            ButtonBlockView(
                block,
                theme = theme,
                enabled = animationsComplete && !(surveyBlocked && block.meta.buttonType == ButtonType.PRIMARY),
                onAction = { action ->
                    val resolved = if (action is UseConditionalLogicAction) {
                        // A conditional-logic action is resolved against the step, the button meta
                        // and the current answers, and a null result becomes NoAction. The handler
                        // is built with the resolved action but called with the original one.
                        engagement.determineAction(step, block.meta, surveyResponse)
                    } else {
                        action
                    }
                    ActionButtonActionHandler(resolved ?: NoAction(), block, engagement, this)(action)
                },
                modifier = mod.alpha(if (animationsComplete) 1f else 0f),
            )
        }
        // Vertical: full-width buttons stacked, with the counter centered below them. Horizontal:
        // the counter comes first and a weighted spacer pushes the buttons to the end of the line.
        if (vertical) {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(theme.formControlGaps.dp)) {
                buttons.forEach { button(it, Modifier.fillMaxWidth()) }
                if (counter) StepCounter(Modifier.align(Alignment.CenterHorizontally))
            }
        } else {
            // A control that does not fit on the line moves to the next one, whole.
            FlowRow(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(theme.formControlGaps.dp),
                verticalArrangement = Arrangement.spacedBy(theme.formControlGaps.dp),
            ) {
                if (counter) StepCounter(Modifier.align(Alignment.CenterVertically))
                // The weighted spacer takes the space left on the line, which keeps the buttons at
                // the row's end whenever they fit beside the counter.
                Spacer(Modifier.weight(1f))
                buttons.forEach { button(it, Modifier.align(Alignment.CenterVertically)) }
            }
        }
    }

    @Composable
    private fun StepCounter(modifier: Modifier) {
        val theme = NudgeTheme.theme
        val total = nudge.steps.size
        // DOTS draws one dot per step, with this page's dot in the accent color. VERBOSE and
        // NUMERIC count from 1: stepIndex 1 of 3 steps shows "Step 2 of 3" or "2/3".
        when (nudge.stepCounterFormat) {
            StepCounterFormat.DOTS -> Row(modifier, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                repeat(total) { i ->
                    val color = if (i == stepIndex) theme.accentColor else theme.borderPrimaryColor
                    Box(Modifier.size(6.dp).background(color, CircleShape))
                }
            }
            StepCounterFormat.VERBOSE -> Text(
                "Step ${stepIndex + 1} of $total", modifier, theme.contentSecondaryColor, style = theme.contentSmallFont(),
            )
            StepCounterFormat.NUMERIC -> Text(
                "${stepIndex + 1}/$total", modifier, theme.contentSecondaryColor, style = theme.contentSmallFont(),
            )
        }
    }

    /**
     * The first helper passes a value to the anchor action registry and returns its result. The
     * second sends a step-forward action for the components' nudge variant with the given button
     * meta.
     */
    companion object {
        fun triggerAnchorAction(value: String): Boolean = AnchorActionRegistry.trigger(value)

        fun stepForwardAction(engagement: AmplitudeEngagementImpl, components: NudgeLayoutComponents, meta: ButtonMeta) {
            engagement.execNudgeAction(components.nudge.variantId, StepForwardAction(), meta)
        }
    }
}
