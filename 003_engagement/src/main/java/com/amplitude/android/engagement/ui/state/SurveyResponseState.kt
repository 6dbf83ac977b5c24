/*
 * Supplies each nudge step's survey state to its composable children. SurveyResponseState builds a
 * SurveyResponseManager seeded with any response already cached on the presentation host and
 * exposes it through LocalSurveyResponse. It also collects the manager's response events and keeps
 * only those for the step's first survey block. Each kept response is forwarded to the engagement
 * and stored in the host's cache. If the step qualifies for auto-advance, a response also triggers
 * a delayed step-forward action.
 */
package com.amplitude.android.engagement.ui.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember

import com.amplitude.android.engagement.types.ButtonBlock
import com.amplitude.android.engagement.types.ButtonMeta
import com.amplitude.android.engagement.types.ContentBlock
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.StepForwardAction
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyResponse
import com.amplitude.android.engagement.types.SurveyTextBlock
import com.amplitude.android.engagement.types.SurveyTextShortBlock
import com.amplitude.android.engagement.ui.LocalEngagement
import com.amplitude.android.engagement.ui.LocalNudgePresentationHost
import com.amplitude.android.engagement.ui.NudgePresentationHost

import kotlinx.coroutines.delay

/**
 * The default factory throws, so reading this outside a SurveyResponseState provider fails.
 */
internal val LocalSurveyResponse: ProvidableCompositionLocal<SurveyResponseManager> = compositionLocalOf<SurveyResponseManager> {
    throw IllegalStateException("No Survey Response provided!")
}

/**
 * Only the four survey block kinds carry an id; every other block yields null and is skipped by
 * the lookups below.
 */
private fun ContentBlock.getSurveyUuid(): String? = when (this) {
    is SurveyTextShortBlock -> uuid
    is SurveyTextBlock -> uuid
    is SurveyListBlock -> uuid
    is SurveyRatingBlock -> uuid
    else -> null
}

@Composable
fun SurveyResponseState(
    nudge: Nudge,
    stepIndex: Int,
    content: @Composable () -> Unit,
) {
    val engagement = LocalEngagement.current
    val presentationHost = LocalNudgePresentationHost.current
    // A stepIndex outside nudge.steps renders nothing.
    val step = nudge.steps.getOrNull(stepIndex) ?: return

    // Keyed on stepIndex alone, so each step gets a fresh manager while recompositions within a
    // step reuse it.
    val manager = remember(stepIndex) {
        SurveyResponseManager(findStepResponse(step, presentationHost))
    }

    // UUID of the first survey block in this step, remembered per step
    val currentStepBlockId = remember(stepIndex) {
        step.content.firstNotNullOfOrNull { it.getSurveyUuid() }
    }

    // Reloads the state from the host cache whenever stepIndex changes.
    LaunchedEffect(stepIndex) {
        manager.surveyState.value = findStepResponse(step, presentationHost)
    }

    // The collector restarts when the step's block id changes, and responses from any other block
    // are dropped.
    LaunchedEffect(currentStepBlockId) {
        manager.responseEvents.collect { response ->
            if (response.blockId != currentStepBlockId) return@collect
            engagement.updateSurveyResponse(nudge.variantId, response)
            presentationHost.surveyResponses[response.blockId] = response

            if (shouldAutoAdvance(step)) {
                // A 200 ms pause comes before the step-forward action.
                delay(200)
                engagement.execNudgeAction(
                    nudge.variantId,
                    StepForwardAction(),
                    ButtonMeta(),
                )
            }
        }
    }

    CompositionLocalProvider(LocalSurveyResponse provides manager) {
        // Scope the provider to any children composeable
        content()
    }
}

/**
 * Returns the cached response of the first survey block whose id is in the host map, or null if
 * none has one.
 */
private fun findStepResponse(step: NudgeStep, presentationHost: NudgePresentationHost): SurveyResponse? =
    step.content
        .firstOrNull { it.getSurveyUuid()?.let { id -> presentationHost.surveyResponses.containsKey(id) } == true }
        ?.getSurveyUuid()?.let { presentationHost.surveyResponses[it] }

/**
 * Example: one rating block with no ButtonBlock gives true; a list with a listType other than
 * "single", two rating blocks, or any button gives false.
 */
private fun shouldAutoAdvance(step: NudgeStep): Boolean {
    val content = step.content
    val finiteInputBlocks = content.filter { it is SurveyListBlock || it is SurveyRatingBlock }
    val hasButton = content.filterIsInstance<ButtonBlock>().isNotEmpty()

    return finiteInputBlocks.size == 1 &&
        when (val b = finiteInputBlocks.first()) {
            is SurveyListBlock -> b.meta.listType == "single"
            is SurveyRatingBlock -> true
            else -> false
        } && !hasButton
}
