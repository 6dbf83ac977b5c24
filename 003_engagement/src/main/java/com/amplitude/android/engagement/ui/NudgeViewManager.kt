/*
 * Presents one nudge over the current activity and keeps it in step with navigation. mount either
 * adds a full-window ComposeView to the root view, handing the engagement, this manager, editing
 * and animation state and theme to the content through composition locals, or, for a card step,
 * publishes card content for the anchor and inserts a ComposeView beside a matching anchor View.
 * setStepIndex updates observable step state that both paths read, unmount undoes both paths, and
 * dispose also clears animations and reposition subscribers. The locals declared here throw when
 * read without a provider, except editing state and keyboard restore, which have defaults.
 */
package com.amplitude.android.engagement.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.children
import com.amplitude.android.engagement.ActivityMonitor
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.CardFormFactor
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.SurveyResponse
import com.amplitude.android.engagement.ui.anchoring.findAnchorView
import com.amplitude.android.engagement.ui.cardembed.CardEmbedContentView
import com.amplitude.android.engagement.ui.cardembed.CardEmbedRegistry
import com.amplitude.android.engagement.ui.cardembed.CardNudgeContent
import com.amplitude.android.engagement.ui.cardembed.CardNudgeInsertion
import com.amplitude.android.engagement.ui.formfactors.AnimationCoordinator
import com.amplitude.android.engagement.ui.formfactors.LocalAnimationCoordinator
import com.amplitude.android.engagement.ui.theme.LocalTheme
import com.amplitude.android.engagement.ui.theme.Theme
import com.amplitude.android.engagement.util.AmplitudeLifecycleOwner
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Reading this outside a provider throws with the message below.
 */
internal val LocalEngagement = staticCompositionLocalOf<AmplitudeEngagementImpl> {
    error("No AmplitudeEngagement instance provided")
}

internal val LocalNudgeViewManager = staticCompositionLocalOf<NudgeViewManager> {
    error("No NudgeViewManager instance provided")
}

internal val LocalNudgePresentationHost = staticCompositionLocalOf<NudgePresentationHost> {
    error("No NudgePresentationHost provided")
}

/**
 * Unlike the locals above, a read without a provider does not throw; it gets a default editing
 * state that no manager owns.
 */
internal val LocalNudgeEditingState = staticCompositionLocalOf { NudgeEditingState() }

/**
 * Inert host: its callbacks do nothing, and nothing writes its trigger (0) or focused id (null).
 */
internal object NoOpKeyboardRestoreHost {
    val value = KeyboardRestoreHost(
        onTextInputFocusGained = {},
        restoreTrigger = mutableIntStateOf(0),
        focusedTextBlockId = mutableStateOf(null),
        clearRestoreTrigger = {},
    )
}

internal val LocalKeyboardRestoreHost: ProvidableCompositionLocal<KeyboardRestoreHost> = staticCompositionLocalOf {
    NoOpKeyboardRestoreHost.value
}

/**
 * Walks up from the activity's content view ([android.R.id.content]) to the
 * topmost ViewGroup in its view hierarchy.
 */
internal fun Activity.findRootViewForActivity(): ViewGroup {
    // The !! throws if the activity has no view with the content id.
    var view = findViewById<ViewGroup>(android.R.id.content)!!

    // The decor view's parent is not a ViewGroup, which ends the loop.
    while (view.parent is ViewGroup) {
        view = view.parent as ViewGroup
    }

    return view
}

/**
 * Shows one nudge over the current activity: a ComposeView on the activity's root view, or, for a
 * card step, a card published to its Compose anchor or inserted next to its anchor View.
 */
internal class NudgeViewManager(
    private val activityMonitor: ActivityMonitor,
    private val engagement: AmplitudeEngagementImpl,
    private val nudge: Nudge,
    stepIndex: Int,
    private val nudgeTheme: Theme?,
    private val carouselNavigationController: CarouselNavigationController,
    surveyResponses: Map<String, SurveyResponse>,
) : NudgePresentationHost {
    /**
     * Copied so answers gathered in this nudge don't write into the caller's map; the card host
     * shares this copy.
     */
    override val surveyResponses: MutableMap<String, SurveyResponse> = surveyResponses.toMutableMap()

    /**
     * Read afresh on each access, so it is null when the monitor has no activity, and every caller
     * returns early then.
     */
    val activity: Activity? get() = activityMonitor.getActivity()

    /**
     * Observable so the composed NudgeView recomposes when setStepIndex changes it.
     */
    private val stepIndexState = mutableIntStateOf(stepIndex)
    private val animationCoordinator = AnimationCoordinator()
    private val editingState = NudgeEditingState()
    /**
     * Copy-on-write so a subscriber can unsubscribe while repositionNudges is iterating.
     */
    private val repositionSubscribers = CopyOnWriteArrayList<() -> Unit>()
    private var rootView: ViewGroup? = null
    private var composeView: ComposeView? = null

    /**
     * Observable so an inserted card view recomposes when publishCard replaces the content.
     */
    private var cardContent by mutableStateOf<CardNudgeContent?>(null)
    private var cardFormFactor: CardFormFactor? = null
    private var cardView: ComposeView? = null
    /**
     * Views hidden by a card insertion; passed back into the next insert and restored on unmount.
     */
    private var hiddenViewsForReplace: List<View> = emptyList()

    fun mount() {
        // With no current activity, nothing is mounted and a later unmount finds nothing to
        // remove.
        val activity = activity ?: return
        val root = activity.findRootViewForActivity()
        // Compose looks for the lifecycle owners from the window's root view, which a plain
        // Activity leaves without them.
        AmplitudeLifecycleOwner(root, activity).attach()
        // An out-of-range step index gives null and falls through to the full-window path.
        val formFactor = nudge.steps.getOrNull(stepIndexState.intValue)?.formFactor
        if (formFactor is CardFormFactor) {
            // Publishing first sets cardContent, which the inserted view's content reads.
            publishCard(formFactor)
            insertCardView(activity, formFactor)
            // Card steps leave rootView and composeView null, so updateTalkBackStateForNudgeMask
            // does nothing for them.
            return
        }
        val view = ComposeView(activity).apply {
            setContent {
                CompositionLocalProvider(
                    LocalEngagement provides engagement,
                    LocalNudgeViewManager provides this@NudgeViewManager,
                    LocalNudgePresentationHost provides this@NudgeViewManager,
                    LocalNudgeEditingState provides editingState,
                    LocalAnimationCoordinator provides animationCoordinator,
                    LocalTheme provides nudgeTheme,
                ) {
                    // Reading the state inside composition makes step changes recompose this view;
                    // closing goes through the engagement.
                    NudgeView(nudge, stepIndexState.intValue, onClose = { engagement.dismissNudge(nudge) })
                }
            }
        }
        // Added as the last child, so it draws above the app's existing views.
        root.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        rootView = root
        composeView = view
    }

    fun unmount() {
        composeView?.let {
            // Removing the view does not end its composition; disposeComposition releases it.
            rootView?.removeView(it)
            it.disposeComposition()
        }
        composeView = null
        // Clearing the anchor's published content stops an AmplitudeView anchor from rendering the
        // card.
        cardFormFactor?.let { CardEmbedRegistry.publish(it.anchor, null) }
        cardFormFactor = null
        cardContent = null
        cardView?.let {
            CardNudgeInsertion.removeFromHierarchy(it)
            it.disposeComposition()
        }
        cardView = null
        // Safe to run when nothing was hidden, since the list is then empty.
        CardNudgeInsertion.restoreReplaceHiddenViews(hiddenViewsForReplace)
        hiddenViewsForReplace = emptyList()
    }

    fun dispose() {
        unmount()
        // Only dispose clears animations and subscribers, so unmount followed by mount keeps them.
        animationCoordinator.clearAnimations()
        repositionSubscribers.clear()
    }

    fun setStepIndex(stepIndex: Int) {
        // Cancels only in-flight animations, unlike the full clear in dispose.
        animationCoordinator.resetInFlightOnly()
        stepIndexState.intValue = stepIndex
        val formFactor = nudge.steps.getOrNull(stepIndex)?.formFactor
        // Republishes only while a card is shown and the new step is also a card; e.g. step 0 on
        // anchor A to step 1 on anchor B clears A and publishes to B. The full-window view follows
        // through stepIndexState.
        if (cardFormFactor != null && formFactor is CardFormFactor) publishCard(formFactor)
    }

    /** Runs every reposition subscriber and inserts a card whose anchor View was missing. */
    fun repositionNudges() {
        val activity = activity ?: return
        // Subscribers and card insertion touch views, so the work runs on the UI thread.
        activity.runOnUiThread {
            repositionSubscribers.forEach { it() }
            // A card view with no parent, or no card view at all, means insertion has not happened
            // yet, for example because the anchor View was missing, so it is retried here.
            cardFormFactor?.let { if (cardView?.parent == null) insertCardView(activity, it) }
        }
    }

    /** Adds [subscriber] to [repositionNudges] and returns the function that removes it. */
    fun subscribeToReposition(subscriber: () -> Unit): () -> Unit {
        repositionSubscribers += subscriber
        // Removal matches the same lambda instance that was passed in.
        return { repositionSubscribers -= subscriber }
    }

    /** Hides the app's views behind a masked nudge from TalkBack, or shows them again. */
    fun updateTalkBackStateForNudgeMask(masked: Boolean) {
        val root = rootView ?: return
        // The nudge's own view, compared by identity, is skipped so TalkBack can still reach it.
        root.children.filter { it !== composeView }.forEach {
            it.importantForAccessibility = if (masked) {
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            } else {
                View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
            }
        }
    }

    private fun publishCard(formFactor: CardFormFactor) {
        val content = CardNudgeContent(
            engagement, nudge, stepIndexState.intValue, nudgeTheme, surveyResponses, formFactor.position,
            CardEmbedPresentationHost(engagement, surveyResponses, animationCoordinator, editingState),
        )
        // Moving to a different anchor first clears the old one, so the nudge is published to only
        // one anchor; the same anchor is just overwritten.
        cardFormFactor?.takeIf { it.anchor != formFactor.anchor }?.let { CardEmbedRegistry.publish(it.anchor, null) }
        cardContent = content
        cardFormFactor = formFactor
        CardEmbedRegistry.publish(formFactor.anchor, content)
    }

    // A Compose anchor (AmplitudeView) renders the published card itself; a View anchor gets it inserted.
    private fun insertCardView(activity: Activity, formFactor: CardFormFactor) {
        // A Compose anchor with an active frame renders the published card itself, so no View is
        // inserted.
        if (CardEmbedRegistry.hasActiveFrame(formFactor.anchor)) return
        // A missing anchor View leaves cardView unset, and repositionNudges tries again.
        val target = activity.findAnchorView(formFactor.anchor) ?: return
        // An existing view is reused on retry; its content reads cardContent, so it follows
        // republished steps.
        val view = cardView ?: ComposeView(activity).apply {
            setContent { cardContent?.let { CardEmbedContentView(it) } }
        }
        cardView = view
        // The previous hidden list goes in, and the list that insert returns replaces it.
        hiddenViewsForReplace = CardNudgeInsertion.insert(view, target, formFactor, hiddenViewsForReplace).hiddenViewsForReplace
    }
}
