/*
 * Drives the SDK's public calls against a running guide bundle. They cover lifecycle, enabling,
 * refresh, showing and closing guides, screens and events, theme and language, and view taps and
 * inactivity. The top-level helpers build guide and button JSON and rewrite the list the backend
 * serves; the other test classes in this package use them too. Each test starts the SDK through
 * EngagementTestSupport and calls it. It then polls either the bundle's state or shown, the
 * variant ids that have an active view manager.
 */
package com.amplitude.android.engagement

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.amplitude.android.engagement.types.GuideOrSurvey
import com.amplitude.android.engagement.ui.theme.ThemeMode
import com.amplitude.core.events.BaseEvent
import java.nio.file.Files
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A guide of [steps] modal steps titled "<key> <n>", each holding [content]. */
internal fun guide(id: Int, key: String, vararg content: String, steps: Int = 1) =
    """{"title":"$key","variantId":$id,"flagKey":"$key","type":"tour","variant":"on","showStepCounter":false,""" +
        """"isDismissible":true,"isSnoozable":false,"snoozeLabel":"","steps":[""" +
        (1..steps).joinToString(",") {
            """{"id":$it,"title":"$key $it","formFactor":{"type":"modal"},"content":[${content.joinToString(",")}]}"""
        } + "]}"

/**
 * The action is spliced in unquoted, so it must be JSON object text. The label is quoted but not
 * escaped, so it must not contain a double quote.
 */
internal fun button(label: String, action: String) = """{"type":"button","meta":{"label":"$label","action":$action}}"""

/** The backend serves [guides] from now on. */
internal fun EngagementTestSupport.serve(vararg guides: String) {
    // Overwrites the served list with a JSON array of the given guides. With no guides it writes
    // [], and the next fetch then finds nothing.
    Files.writeString(dir.resolve("guides.json"), guides.joinToString(",", "[", "]"))
}

@RunWith(RobolectricTestRunner::class)
class EngagementTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()
    private val gs = EngagementTestSupport(compose)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(compose).around(gs)

    private fun state(path: String) = gs.js("window.engagement._.state.$path")
    /**
     * Keyed by the guide's variantId, so guide(1, ...) shows up here as 1.
     */
    private fun shown() = gs.engagement.activeNudgeViewManagers.keys

    @Test
    fun createsBootsAndShutsDown() {
        gs.serve(guide(1, "a"))
        // The init-time interval of 60 reaches the bundle as the number 60.
        val engagement = gs.start(options = AmplitudeInitOptions(autoRefreshInterval = 60))
        assertTrue(engagement is AmplitudeEngagementImpl)
        assertEquals("\"android\"", gs.js("__GS_PLATFORM__"))
        // The support rule boots "user-1" on "device-1" with no user properties.
        assertEquals("""{"user_id":"user-1","device_id":"device-1","user_properties":{}}""", state("user"))
        assertEquals("60", state("autoRefreshInterval"))
        engagement.show("a")
        gs.waitUntil { shown() == setOf(1) }
        // layout passes of the activity reach the bundle
        assertTrue(state("received.mutations").toInt() > 0)
        // Shutdown removes the view, clears the bundle's user and empties list.
        engagement.shutdown()
        gs.waitUntil { shown().isEmpty() }
        assertEquals("null", state("user"))
        assertEquals(emptyList<GuideOrSurvey>(), engagement.list())
        // The tracked events are exactly one view followed by its close.
        assertEquals(listOf("[Guides-Surveys] Guide Viewed", "[Guides-Surveys] Guide Closed"), gs.events.map { it.eventType })
    }

    @Test
    fun disableClosesWhatIsShownAndShowsNothingUntilEnabled() {
        gs.serve(guide(1, "a"))
        val engagement = gs.start()
        engagement.show("a")
        gs.waitUntil { shown() == setOf(1) }
        engagement.disable()
        gs.waitUntil { shown().isEmpty() }
        engagement.show("a")
        // A show while disabled leaves no trace except the flag. The test therefore waits on the
        // flag and then checks that nothing appeared.
        gs.waitUntil { state("enabled") == "false" }
        assertTrue(shown().isEmpty())
        engagement.enable()
        engagement.show("a")
        gs.waitUntil { shown() == setOf(1) }
    }

    @Test
    fun refreshFetchesAgainAndTheIntervalReachesTheBundle() {
        gs.serve(guide(1, "a"))
        val engagement = gs.start()
        // The backend now serves two guides, but the SDK only sees them once refresh fetches
        // again.
        gs.serve(guide(1, "a"), guide(2, "b"))
        engagement.refresh()
        gs.waitUntil { engagement.list().size == 2 }
        engagement.setAutoRefreshInterval(30)
        // Read without waiting, so the setter's value is already in the bundle's state.
        assertEquals("30", state("autoRefreshInterval"))
    }

    @Test
    fun showListResetAndCloseAll() {
        gs.serve(guide(1, "a", steps = 2), guide(2, "b"))
        val engagement = gs.start()
        // Both guides start active with 0 as their last field, in id order.
        assertEquals(listOf(GuideOrSurvey(1, "a", "active", 0), GuideOrSurvey(2, "b", "active", 0)), engagement.list())
        // After this show, guide a's entry turns visible and its last field becomes 1, the step
        // passed in.
        engagement.show("a", 1)
        gs.waitUntil { shown() == setOf(1) }
        assertEquals(GuideOrSurvey(1, "a", "visible", 1), engagement.list()[0])
        // Reset removes the view and returns the entry to active with 0.
        engagement.reset("a")
        gs.waitUntil { shown().isEmpty() }
        assertEquals(GuideOrSurvey(1, "a", "active", 0), engagement.list()[0])
        engagement.show("b")
        gs.waitUntil { shown() == setOf(2) }
        engagement.closeAll()
        gs.waitUntil { shown().isEmpty() }
        // The second entry, guide b, is closed by closeAll.
        assertEquals("closed", engagement.list()[1].status)
    }

    @Test
    fun screenAndForwardedEventsReachTheBundle() {
        val engagement = gs.start()
        engagement.screen("Home")
        engagement.forwardEvent(BaseEvent("Purchased", mutableMapOf("price" to 3), userId = "user-1"))
        // Read straight after the calls, with no wait. The screen name is stored as href, with an
        // empty pathname and search.
        assertEquals("""{"href":"Home","pathname":"","search":""}""", state("received.location"))
        val event = JSONObject(state("received.events[0]"))
        assertEquals("Purchased", event.getString("event_type"))
        // The forwarded event keeps its property's numeric type.
        assertEquals(3, event.getJSONObject("event_properties").getInt("price"))
    }

    @Test
    fun themeModeAndLanguageReachTheBundle() {
        val engagement = gs.start()
        engagement.setThemeMode(ThemeMode.DARK)
        engagement.updateLanguage("de")
        // DARK arrives in the bundle as "darkMode", and the language arrives as options.locale.
        assertEquals("\"darkMode\"", state("themeMode"))
        assertEquals("\"de\"", state("options.locale"))
    }

    @Test
    fun tapsOnTaggedViewsAndInactivityReachTheBundle() {
        gs.start()
        val activity = compose.activity
        // Both views are 100 by 100 at the top-left corner, so the tap at (50, 50) lies within
        // both. The hidden one is added last and sits on top, yet the reported target is "buy".
        activity.setContentView(
            FrameLayout(activity).apply {
                addView(View(activity).apply { tag = "buy" }, 100, 100)
                addView(View(activity).apply { tag = "hidden"; visibility = View.INVISIBLE }, 100, 100)
            },
        )
        // the window is watched about a second after start; inactivity only after a minute's grace
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // A lone ACTION_UP sent through the window callback is reported as a click.
        activity.window.callback.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50f, 50f, 0))
        // Advancing the looper again lets the inactivity report follow the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The messages are in order: the click first, then user_inactive.
        gs.waitUntil { state("received.messages.map(function (m) { return m.name })") == """["click","user_inactive"]""" }
        assertEquals("\"buy\"", state("received.messages[0].payload.event.target.identifier"))
    }
}
