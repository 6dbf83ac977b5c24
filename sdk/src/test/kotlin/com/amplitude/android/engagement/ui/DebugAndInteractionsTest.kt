/*
 * Checks two interactions on a running SDK. A quick burst of taps on the window is reported as a
 * rage tap. A preview link opens a guide with the debug overlay, and closing its menu asks before
 * dropping an unsent bug report. showing looks for a node by text or by content description. It
 * treats a failed lookup as absent, so polls can run while nodes come and go.
 */
package com.amplitude.android.engagement.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.amplitude.android.engagement.EngagementTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DebugAndInteractionsTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()
    private val gs = EngagementTestSupport(compose)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(compose).around(gs)

    private fun showing(text: String) = runCatching {
        (compose.onAllNodesWithText(text).fetchSemanticsNodes() + compose.onAllNodesWithContentDescription(text).fetchSemanticsNodes()).isNotEmpty()
    }.getOrDefault(false)

    @Test
    fun fourQuickTapsOnTheWindowReachTheBundleAsARageTap() {
        val activity = compose.activity
        // The content is set before start, so the window the SDK watches already holds a view
        // under the taps.
        activity.setContentView(FrameLayout(activity).apply { addView(TextView(activity).apply { tag = "anchor" }, 300, 300) })
        gs.start()
        // the window callback goes in about a second after start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        // Each tap is a down and an up at the same point and time, and the four follow straight
        // after one another.
        repeat(4) {
            val time = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
                activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, 100f, 0))
            }
        }
        // four taps close together: the fourth is published as a rage tap, then as a click like the others
        gs.waitUntil {
            gs.js("window.engagement._.state.received.messages.map(function (m) { return m.name })") ==
                """["click","click","click","rage_click","click"]"""
        }
    }

    @Test
    @Config(qualifiers = "h900dp") // the bug report button below the debug menu's tabs
    fun previewLinkStartsADebugSessionWithTheOverlay() {
        gs.start()
        // The link is taken the first time. A second delivery while the preview session runs
        // returns false.
        val preview = Intent(Intent.ACTION_VIEW, Uri.parse("amp-test://gs/preview/2"))
        assertTrue(gs.engagement.handleLinkIntent(preview))
        // Waits for both the previewed guide's "Popover" text and the "Debug menu" button.
        gs.waitUntil { showing("Popover") && showing("Debug menu") }
        assertFalse(gs.engagement.handleLinkIntent(preview))
        compose.onNodeWithContentDescription("Debug menu").performClick()
        gs.waitUntil { showing("Details") }
        // Opening the menu marks the bundle's debug session as active.
        assertEquals("true", gs.js("window.engagement._.state.debug.active"))

        // a bug report left unsent: closing asks first, and "Discard and Close" drops it and closes
        compose.onNodeWithText("Setup").performClick()
        gs.waitUntil { showing("Report a bug") }
        compose.onNodeWithText("Report a bug").performClick()
        gs.waitUntil { showing("Steps to reproduce") }
        compose.onNodeWithText("Steps to reproduce").performTextInput("tap twice")
        // The Close button is picked by its sibling "Debug" text, which tells it apart from any
        // other node described as Close.
        val closeMenu = { compose.onNode(hasContentDescription("Close") and hasAnySibling(hasText("Debug"))).performClick() }
        closeMenu()
        // The typed steps leave the report unsaved, so closing the menu asks first.
        gs.waitUntil { showing("Unsaved bug report") }
        compose.onNodeWithText("Discard and Close").performClick()
        gs.waitUntil { !showing("Unsaved bug report") && !showing("Steps to reproduce") }
        // nothing is left unsaved, so the menu now closes without asking
        compose.onNodeWithContentDescription("Debug menu").performClick()
        gs.waitUntil { showing("Details") }
        closeMenu()
        // The menu closes directly this time, and no prompt appears.
        gs.waitUntil { !showing("Details") }
        assertFalse(showing("Unsaved bug report"))
    }
}
