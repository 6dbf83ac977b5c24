/*
 * Finds the on-screen rectangles, in dp, of UI elements whose identifier equals a selector string,
 * and lets composables take part in that search. The public Activity.findViewsWithSelector runs on
 * the main thread and tries FlutterElementStore first. Next it walks the View tree under the
 * content container. Whenever that walk reaches a Compose host view, it reads the host's semantics
 * owner by reflection and walks the semantics nodes. If nothing matches, it falls back to a tag
 * lookup under the decor view. Modifier.amplitudeView writes the tag that the semantics walk
 * matches, and it also reports layout changes and taps.
 */
package com.amplitude.android.engagement.ui.anchoring

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsOwner
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.semantics
import androidx.core.view.children
import com.amplitude.android.engagement.AmplitudeEngagement
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.util.withDensity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The check compares the exact runtime class name, so a host whose class has any other name is
 * never entered.
 */
private const val ANDROID_COMPOSE_VIEW_CLASS_NAME = "androidx.compose.ui.platform.AndroidComposeView"

private val AmplitudeViewTagKey = SemanticsPropertyKey<String>("AmplitudeViewTagKey")

/**
 * The key is private, so this delegate is the only way outside code can set the value that
 * getAmplitudeId reads back; nodes without it yield null and never match.
 */
var SemanticsPropertyReceiver.amplitudeViewTagProperty by AmplitudeViewTagKey

private fun getAmplitudeId(node: SemanticsNode): String? {
    return node.config.getOrNull(AmplitudeViewTagKey)
}

private fun evaluateMatch(view: View, selector: String): Boolean {
    // Both comparisons use equals, so a tag or content description matches only when it equals the
    // selector.
    return (view.tag != null && view.tag == selector) ||
        (view.contentDescription != null && view.contentDescription == selector)
}

private fun evaluateMatch(
    node: SemanticsNode,
    selector: String,
): Boolean {
    return (getAmplitudeId(node) != null && getAmplitudeId(node) == selector)
}

/**
 * Children are searched before the node itself, so descendant rects come before their ancestor's
 * rect in the result.
 */
private fun findViewsWithSelector(
    node: SemanticsNode,
    context: Context,
    screenBounds: Rect,
    selector: String,
): List<Rect> {
    val matchingRects = mutableListOf<Rect>()

    for (child in node.children) {
        matchingRects.addAll(findViewsWithSelector(child, context, screenBounds, selector))
    }

    if (evaluateMatch(node, selector)) {
        // The pixel rect is built from the window position, truncated toward zero, plus the size.
        // For example, position (30.6, 100.2) with size 200x50 gives Rect(30, 100, 230, 150)
        // before the dp conversion.
        val bounds =
            context.withDensity {
                Rect(
                    node.positionInWindow.x.toInt(),
                    node.positionInWindow.y.toInt(),
                    node.positionInWindow.x.toInt() + node.size.width,
                    node.positionInWindow.y.toInt() + node.size.height,
                ).toDp()
            }
        matchingRects.add(bounds)
    }

    return matchingRects
}

suspend fun Activity.findViewsWithSelector(
    selector: String,
): List<Rect> =
    withContext(Dispatchers.Main) {
        if (FlutterElementStore.isActive) {
            // A Flutter hit returns a single rect at once; a miss falls through to the native
            // search.
            FlutterElementStore.find(selector)?.let { return@withContext listOf(it) }
        }
        // 1. Check View hierarchy — may return multiple matches
        val rootView = this@findViewsWithSelector.findViewById<ViewGroup>(android.R.id.content)!!
        // This is the content root's visible area in global coordinates; the recursive walk skips
        // views that do not intersect it.
        val screenBounds =
            Rect().apply {
                rootView.getGlobalVisibleRect(this)
            }
        val views = findViewsWithSelector(rootView, this@findViewsWithSelector.applicationContext, screenBounds, selector)
        // 2. Look up a visible view with the selector as tag anywhere under the window's decor view
        if (views.isEmpty()) {
            // The decor view also covers views outside the content container; findViewWithTag
            // returns only the first view whose tag equals the selector.
            val windowView = this@findViewsWithSelector.window.decorView.findViewWithTag<View>(selector)
            if (windowView != null && windowView.visibility == View.VISIBLE) {
                val globalRect = Rect()
                // A view that is fully clipped reports false here, so the function returns the
                // empty list.
                if (windowView.getGlobalVisibleRect(globalRect)) {
                    return@withContext listOf(this@findViewsWithSelector.withDensity(GlobalRectDp(globalRect)))
                }
            }
        }
        // 3. Views found (empty or non-empty) are returned as-is
        views
    }

private fun findViewsWithSelector(
    view: View,
    context: Context,
    screenBounds: Rect,
    selector: String,
): List<Rect> {
    val matchingViews = mutableListOf<Rect>()
    val viewRect = Rect()
    // A view that is not visible or lies off the content area is skipped along with its whole
    // subtree.
    if (view.getGlobalVisibleRect(viewRect) && Rect.intersects(viewRect, screenBounds)) {
        if (evaluateMatch(view, selector)) {
            // The view's own match is added before its children's matches, in preorder.
            matchingViews.add(view.withDensity { viewRect.toDp() })
        }

        if (view is ViewGroup) {
            for (child in view.children) {
                // isShown also requires every ancestor to be visible, which prunes children inside
                // hidden containers.
                if (child.isShown) {
                    val matchingViewsFromChild = findViewsWithSelector(child, context, screenBounds, selector)
                    matchingViews.addAll(matchingViewsFromChild)
                }
            }
        }

        if (view::class.java.name == ANDROID_COMPOSE_VIEW_CLASS_NAME) {
            AmplitudeEngagementImpl.logger.debug("Entering Compose view hierarchy for ${view::class.java.simpleName}")
            try {
                val androidComposeViewClass = Class.forName(ANDROID_COMPOSE_VIEW_CLASS_NAME)
                val semanticsOwnerField = androidComposeViewClass.getDeclaredField("semanticsOwner")
                semanticsOwnerField.isAccessible = true
                val semanticsOwner = semanticsOwnerField.get(view) as SemanticsOwner

                val matchingViewsFromSemanticTree =
                    findViewsWithSelector(semanticsOwner.rootSemanticsNode, context, screenBounds, selector)
                matchingViews.addAll(matchingViewsFromSemanticTree)
            } catch (ex: Exception) {
                AmplitudeEngagementImpl.logger.error("Error finding target component in Compose layout ${ex.message}", ex)
            }
        }
    }
    return matchingViews
}

/**
 * Modifier that tags the composable so it can be found by its selector, publishes layout changes
 * via onGloballyPositioned and reports taps on it to the element tap callback.
 *
 * @param engagement The engagement instance to publish view hierarchy mutations to.
 * @param tag The ID used to find this composable and to register [onTrigger] in the AnchorActionRegistry.
 * @param onTrigger Action registered for [tag] while the composable is in the composition.
 */
@Stable
fun Modifier.amplitudeView(
    engagement: AmplitudeEngagement,
    tag: String?,
    onTrigger: (() -> Unit)? = null,
): Modifier {
    // composed gives each call site its own effect and pointer-input state.
    return composed {
        if (tag != null && onTrigger != null) {
            // Keyed on tag: a new tag removes the old registration and registers the new one.
            DisposableEffect(tag) {
                AnchorActionRegistry.register(tag, onTrigger)
                onDispose { AnchorActionRegistry.remove(tag) }
            }
        }

        semantics {
            if (tag != null) {
                amplitudeViewTagProperty = tag
            }
        }.onGloballyPositioned {
            // This runs whenever the composable's global position changes, such as during
            // scrolling, so pinned nudges can follow it.
            engagement.publishViewHierarchyMutation()
            engagement.repositionPinNudges()
        }.pointerInput(tag) {
            if (tag == null) return@pointerInput
            awaitEachGesture {
                // The Initial pass sees events before child composables and consumes nothing, so
                // children still handle their own taps.
                awaitFirstDown(pass = PointerEventPass.Initial)
                // Wait until a pointer goes up, then report the tap once per gesture
                var tapped = false
                while (!tapped) {
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    // An up counts even if a child consumed it, and any up ends the wait,
                    // including one after a drag.
                    if (event.changes.any { it.changedToUpIgnoreConsumed() }) {
                        tapped = true
                        // At most one report is made per gesture; awaitEachGesture then waits for
                        // the next first down.
                        AmplitudeEngagementImpl.elementTapDetector.elementTapCallback?.invoke(tag)
                    }
                }
            }
        }
    }
}
