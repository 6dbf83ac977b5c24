/*
 * Shows a one-step guide whose buttons carry callback, link and app review actions, clicks them as
 * a user would, and checks what reaches the app. Each test serves the guide through
 * EngagementTestSupport, starts and boots the SDK, and waits for the step title. It then clicks
 * and polls until the effect shows up. Opened links are read from the Robolectric application's
 * queue of started activities. Reading that queue drains it, so the links seen are kept in a list
 * across calls.
 */
package com.amplitude.android.engagement

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.amplitude.android.engagement.utils.PlayStoreHandler
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Buttons of a shown guide, clicked as a user does, reach the app. */
@RunWith(RobolectricTestRunner::class)
class ActionsTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Built over the Compose rule, so start creates the SDK on that rule's activity.
     */
    private val gs = EngagementTestSupport(compose)

    /**
     * The Compose rule is the outer rule. The activity therefore exists before start runs, and the
     * support rule's after step (shutdown, backend stop) runs before the activity goes away.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(compose).around(gs)

    /**
     * Holds every VIEW link seen so far. This is needed because nextStartedActivity removes each
     * intent it returns, so a later call would otherwise lose earlier links.
     */
    private val opened = mutableListOf<String?>()

    /** Links the app was asked to open so far. */
    private fun opened(): List<String?> {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Drains the started intents until nextStartedActivity returns null and drops those that
        // are not VIEW. For example, after Open and then Route the list holds the page link
        // followed by "/settings".
        generateSequence { app.nextStartedActivity }.forEach { if (it.action == Intent.ACTION_VIEW) opened += it.dataString }
        return opened
    }

    /**
     * Serves a single guide keyed "actions" that holds the given button blocks. It waits until the
     * first step's title "actions 1" is composed, so that later clicks find their buttons.
     */
    private fun showWithButtons(vararg buttons: String): AmplitudeEngagement {
        gs.serve(guide(1, "actions", *buttons))
        val engagement = gs.start()
        engagement.show("actions")
        gs.waitUntil { compose.onAllNodesWithText("actions 1").fetchSemanticsNodes().isNotEmpty() }
        return engagement
    }

    /**
     * The condition, not a fixed sleep, marks that the click's action has reached the app.
     */
    private fun click(label: String, until: () -> Boolean) {
        compose.onNodeWithText(label).performClick()
        gs.waitUntil(condition = until)
    }

    @Test
    fun buttonsRunTheAppsCallbackAndRouter() {
        // The callback and the router append here while click polls the list's size. A
        // copy-on-write list tolerates that from any thread.
        val calls = CopyOnWriteArrayList<String>()
        val engagement = showWithButtons(
            button("Call", """{"type":"callback","value":"hello"}"""),
            button("Route", """{"type":"link","value":"/settings","operation":"router"}"""),
        )
        // Registered after the guide is already shown. Only the click triggers them, so
        // registration just has to come before it.
        engagement.addCallback("hello") { calls += "hello" }
        engagement.setRouter { calls += it }
        // Each click waits for its own call, so the order asserted below is the click order.
        click("Call") { calls.size == 1 }
        click("Route") { calls.size == 2 }
        assertEquals(listOf("hello", "/settings"), calls)
    }

    @Test
    fun linksOpenInTheBrowserAndShareLinksReachTheBundle() {
        val engagement = showWithButtons(
            button("Open", """{"type":"link","value":"https://example.com/a","operation":"blank"}"""),
            button("Route", """{"type":"link","value":"/settings","operation":"router"}"""),
        )
        click("Open") { opened() == listOf("https://example.com/a") }
        // a router link without a router opens like any other link
        click("Route") { opened().size == 2 }
        // The router path is passed through unchanged as the intent's data.
        assertEquals("/settings", opened()[1])

        // handleLinkIntent returns whether the SDK took the link.
        fun link(uri: String) = engagement.handleLinkIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        // A link that is taken hands its gs-key to the bundle, which records it in shareLinks.
        assertTrue(link("amp-abc://gs/share-link?gs-key=xmy-flag"))
        assertEquals("""["my-flag"]""", gs.js("window.engagement._.state.received.shareLinks"))
        // Each rejected link changes one part of the accepted form: the scheme, then the host,
        // then drops the gs-key parameter, then changes the path.
        assertFalse(link("https://gs/share-link?gs-key=xmy-flag"))
        assertFalse(link("amp-abc://other/share-link?gs-key=xmy-flag"))
        assertFalse(link("amp-abc://gs/share-link"))
        assertFalse(link("amp-abc://gs/unknown"))
    }

    @Test
    fun appReviewRunsPlaysFlowOrFallsBackToTheStoreListing() {
        showWithButtons(
            button("Review", """{"type":"app_review","playStorePackageName":"com.example.app"}"""),
            button("Rate", """{"type":"app_review","playStorePackageName":"com.example.app"}"""),
            button("Rate us", """{"type":"app_review"}"""),
        )
        // Play's review flow (its FakeReviewManager) succeeds: no store listing
        var reviews = 0
        // Counts each factory call and returns Play's fake manager, whose review flow completes
        // without showing any UI.
        PlayStoreHandler.reviewManagerFactory = { reviews++; FakeReviewManager(it) }
        click("Review") { reviews == 1 }
        // Lets the review flow's completion run on the main looper before checking that nothing
        // was opened.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(opened().isEmpty())
        // without Play (Robolectric has no Play Store), the store listing
        PlayStoreHandler.reviewManagerFactory = ReviewManagerFactory::create
        click("Rate") { opened() == listOf("market://details?id=com.example.app") }
        // without a package name, the app's own listing
        val own = RuntimeEnvironment.getApplication().packageName
        click("Rate us") { opened().size == 2 }
        assertEquals("market://details?id=$own", opened()[1])
    }
}
