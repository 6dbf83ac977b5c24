/*
 * Robolectric tests that show guides and surveys by key in a ComponentActivity and check them
 * through their Compose semantics: what shows and where, how the layout fits, which answers are
 * stored and which event types are tracked. Each test calls start() on the support object before
 * it shows a guide. It then polls until a guide's text appears, taps or closes it, and polls again
 * until the text is gone. Anchored guides are checked twice, first against a tagged Android view
 * and then against a Compose element, because a test can swap the activity's content between
 * rounds. Text lookups return an empty list rather than failing once no Compose root is left.
 */
package com.amplitude.android.engagement.ui

import android.graphics.Rect
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.dp
import androidx.core.view.children
import com.amplitude.android.engagement.EngagementTestSupport
import com.amplitude.android.engagement.ui.anchoring.AmplitudeView
import com.amplitude.android.engagement.ui.anchoring.amplitudeViewSemantics
import com.amplitude.android.engagement.ui.formfactors.LinkTapURLSpan
import com.amplitude.android.engagement.ui.theme.Theme
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class GuidesTest {
    /**
     * The activity rule is passed into the support object below, so both work on the same
     * activity.
     */
    private val compose = createAndroidComposeRule<ComponentActivity>()
    private val gs = EngagementTestSupport(compose)

    /**
     * The compose rule is the outer link of the chain, so it starts before the rule built on it
     * and finishes after it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(compose).around(gs)

    // no Compose root at all once the last guide is gone
    private fun nodes(text: String) = runCatching { compose.onAllNodesWithText(text).fetchSemanticsNodes() }.getOrNull().orEmpty()
    /**
     * Each of these helpers looks the text up again on every call, so it fits inside a polling
     * condition.
     */
    private fun showing(text: String) = nodes(text).isNotEmpty()
    /**
     * first() throws when the text is not showing, so call this only after showing() is true.
     */
    private fun top(text: String) = nodes(text).first().positionInWindow.y
    private fun left(text: String) = nodes(text).first().positionInWindow.x
    /**
     * Walks the whole decor view tree with tree(), depth first with the root first, and keeps the
     * views of type T.
     */
    private inline fun <reified T : View> views(): List<T> = compose.activity.window.decorView.tree().filterIsInstance<T>()
    private val screenHeight get() = compose.activity.window.decorView.height

    /**
     * Replaces the activity's content with a vertical layout padded 300 px from the top and
     * holding a 200×60 px TextView. The view is tagged with the same "anchor" string that the
     * Compose anchors below are given.
     */
    private fun viewAnchor(): TextView {
        val anchor = TextView(compose.activity).apply { text = "Target"; tag = "anchor" }
        compose.activity.setContentView(LinearLayout(compose.activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, 300, 0, 0)
            addView(anchor, 200, 60)
        })
        return anchor
    }

    /**
     * Shows one guide, waits for its title, taps the given button and waits until the title is
     * gone.
     */
    private fun tapThrough(key: String, title: String, button: String) {
        gs.engagement.show(key)
        gs.waitUntil { showing(title) }
        compose.onNodeWithText(button).performClick()
        gs.waitUntil { !showing(title) }
    }

    @Test
    @Config(qualifiers = "w240dp-night") // crowds the footer; the default AUTO mode follows night
    fun modalSurveyStepsThroughItsBlocksAndAnswers() {
        gs.start().show("modal")
        gs.waitUntil { showing("Welcome") && showing("hero.png") } // the image that fails to load: its placeholder
        val markdown = views<TextView>().single { it.text.startsWith("Hello there") }
        // Collects every link span over the whole markdown text. The URLs are sorted so that the
        // order of the spans does not matter.
        val links = (markdown.text as Spanned).let { it.getSpans(0, it.length, LinkTapURLSpan::class.java) }
        assertEquals(listOf("https://example.com/help", "https://example.com/raw"), links.map { it.url }.sorted())
        // The night qualifier must resolve to the dark theme, so the markdown takes that theme's
        // secondary content colour.
        assertEquals(Theme.dark.contentSecondaryColor.toArgb(), markdown.currentTextColor)
        // the crowded footer wraps, so the snooze button's label fits whole
        val layouts = mutableListOf<TextLayoutResult>()
        // useUnmergedTree reaches the Text node inside the button. The semantics action adds that
        // text's layout result to the list.
        compose.onNodeWithText("Remind me", useUnmergedTree = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        // single() also asserts that exactly one layout was reported. If the width is at least the
        // max intrinsic width, the label was laid out without being cut.
        layouts.single().run { assertTrue(size.width >= multiParagraph.intrinsics.maxIntrinsicWidth) }
        assertEquals(1, views<WebView>().size)
        compose.onNodeWithText("Next").performClick()
        gs.waitUntil { showing("Colour") }
        compose.onNodeWithText("Blue").performClick()
        gs.waitUntil { showing("Rating") }
        compose.onNodeWithContentDescription("4").performClick()
        gs.waitUntil { showing("Your name") }
        compose.onNodeWithText("Your name").performTextInput("Ada")
        compose.onNodeWithText("Send").performClick()
        gs.waitUntil { !showing("Send") }
        // The stored responses are read back from the page's script state as a JSON string.
        val responses = JSONObject(gs.js("window.engagement._.state.responses[1]"))
        // The tapped choice is stored as 1, the rating tapped by its content description as 4, and
        // the typed name as text.
        assertEquals(listOf(1, 4, "Ada"), listOf("l", "r", "t").map { responses.getJSONObject(it).get("value") })
        // Only the viewed and completed events are tracked. Moving between the survey's steps adds
        // none.
        assertEquals(
            listOf("[Guides-Surveys] Survey Viewed", "[Guides-Surveys] Survey Completed"),
            gs.events.map { it.eventType },
        )
    }

    @Test
    fun popoverAndBannerShowWhereTheySayAndClose() {
        gs.start().show("popover")
        gs.waitUntil { showing("Popover") }
        // The popover sits in the lower half of the window, and the banner below sits in the upper
        // half.
        assertTrue(top("Popover") > screenHeight / 2)
        compose.onNodeWithText("Got it").performClick()
        gs.waitUntil { !showing("Popover") }
        gs.engagement.show("banner")
        gs.waitUntil { showing("Banner") }
        assertTrue(top("Banner") < screenHeight / 2)
        compose.onNodeWithText("OK").performClick()
        gs.waitUntil { !showing("Banner") }
        // substringAfterLast(' ') keeps the last word of each type, so "[Guides-Surveys] Survey
        // Viewed" becomes "Viewed".
        assertEquals(listOf("Viewed", "Completed", "Viewed", "Dismissed"), gs.events.map { it.eventType.substringAfterLast(' ') })
    }

    // the pin below the anchor (px in the window), the tooltip's marker right of it, opening on a tap
    private fun pinAndTooltipBeside(anchor: () -> Rect) {
        gs.engagement.show("pin")
        // anchor() is called again on each poll, so the check follows the anchor wherever layout
        // moves it.
        gs.waitUntil { showing("Pin") && top("Pin") >= anchor().bottom }
        compose.onNodeWithText("Done").performClick()
        gs.waitUntil { !showing("Pin") }
        gs.engagement.show("tooltip")
        // A lambda, so each use queries the semantics tree again and finds the first clickable
        // node as it is then.
        val marker = { compose.onAllNodes(hasClickAction()).onFirst() }
        // runCatching turns "no clickable node yet" into false, so the wait keeps polling instead
        // of failing.
        gs.waitUntil { runCatching { marker().fetchSemanticsNode().positionInWindow.x >= anchor().right }.getOrDefault(false) }
        marker().performClick()
        gs.waitUntil { showing("Tip") }
        // Closing everything, not tapping a button, is what gives the tooltip's "Closed" event
        // below.
        gs.engagement.closeAll()
        gs.waitUntil { !showing("Tip") }
    }

    @Test
    fun pinAndTooltipAnchorToATaggedViewAndAComposeElement() {
        gs.start()
        compose.mainClock.autoAdvance = false // the beacon pulses for ever
        val view = viewAnchor()
        // Builds the view's rect in window px from getLocationInWindow plus its width and height.
        pinAndTooltipBeside { IntArray(2).also { view.getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) } }
        // setContent swaps the view hierarchy for a Compose tree, and the Text carries the same
        // "anchor" key.
        compose.activity.setContent {
            Column {
                Spacer(Modifier.height(150.dp))
                Text("Target", Modifier.amplitudeViewSemantics(gs.engagement, "anchor"))
            }
        }
        // Builds the Compose element's rect from its semantics position, truncated to Int, plus
        // its size.
        pinAndTooltipBeside { nodes("Target").first().let { Rect(it.positionInWindow.x.toInt(), it.positionInWindow.y.toInt(), it.positionInWindow.x.toInt() + it.size.width, it.positionInWindow.y.toInt() + it.size.height) } }
        // Each round gives pin viewed and completed, then tooltip viewed and closed, so the same
        // four words appear twice.
        assertEquals(List(2) { listOf("Viewed", "Completed", "Viewed", "Closed") }.flatten(), gs.events.map { it.eventType.substringAfterLast(' ') })
    }

    @Test
    fun cardEmbedsBesideItsViewAndComposeAnchor() {
        gs.start()
        val anchor = viewAnchor()
        gs.engagement.show("card")
        gs.waitUntil { showing("Card") }
        val parent = anchor.parent as ViewGroup
        // The card is inserted as a ComposeView directly after the anchor in the anchor's parent.
        assertTrue(parent.getChildAt(parent.indexOfChild(anchor) + 1) is ComposeView)
        compose.onNodeWithText("Done").performClick()
        gs.waitUntil { !showing("Card") }
        // Finishing the card removes its ComposeView and leaves the anchor as the parent's only
        // child.
        assertEquals(listOf(anchor), parent.children.toList())

        compose.activity.setContent { AmplitudeView(gs.engagement, "anchor") { Text("Target") } }
        gs.engagement.show("card")
        // Inside AmplitudeView, the card is laid out below the "Target" text.
        gs.waitUntil { showing("Card") && top("Card") > top("Target") }
        // The card is closed before the content is replaced again.
        gs.engagement.closeAll()

        // in place of a FrameLayout's content, the card keeps its top margin and its end alignment
        val frame = FrameLayout(compose.activity).apply { tag = "frame"; addView(TextView(compose.activity)) }
        compose.activity.setContentView(frame)
        gs.engagement.show("card-end")
        gs.waitUntil { showing("Card end") }
        // single() also asserts that exactly one ComposeView was added to the frame.
        val card = frame.children.single { it is ComposeView }
        // The margin is 8 dp turned into px and truncated, for example 8 px at density 1.0 or 21
        // px at density 2.625.
        assertEquals((8 * card.resources.displayMetrics.density).toInt(), card.top)
        // The card's right edge meets the frame's width, which is what end alignment means here.
        assertEquals(frame.width, card.right)
    }
}

/**
 * Recursive pre-order list of the view tree. A view that is not a ViewGroup yields only itself.
 */
internal fun View.tree(): List<View> = listOf(this) + (this as? ViewGroup)?.children?.flatMap { it.tree() }.orEmpty()
