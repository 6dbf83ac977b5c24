/*
 * Adds the SDK's plugin to an analytics client and checks the two-way traffic between them. The
 * client's identity, sessions, screen views and tracked events drive the bundle, and the SDK's own
 * events are tracked through the client. The first two tests start the SDK without booting it, so
 * the plugin boots it from the client's ids. state and forwarded read the bundle's state as JSON
 * text. The last test builds the SDK through the Flutter and React Native entry points and checks
 * the platform each reports, the library string, and which of them may set the current activity.
 */
package com.amplitude.android.engagement

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.amplitude.android.engagement.EngagementTestSupport.Companion.API_KEY
import com.amplitude.android.sessionreplay.LogcatLogger
import com.amplitude.core.Amplitude
import com.amplitude.core.Configuration
import com.amplitude.core.events.BaseEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The engagement plugin in the analytics client, and the hybrid entry points. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsPluginTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()
    private val gs = EngagementTestSupport(compose)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(compose).around(gs)

    /**
     * Returns the value at a path under the bundle's state, JSON-encoded, so strings come back
     * quoted and a missing value comes back as "null".
     */
    private fun state(path: String) = gs.js("window.engagement._.state.$path")
    /**
     * The event types the bundle received, as a JSON array of strings.
     */
    private fun forwarded() = state("received.events.map(function (e) { return e.event_type })")

    /**
     * add returns the client, so this expression yields the client with the plugin attached.
     */
    private fun amplitudeWith(engagement: AmplitudeEngagement) =
        Amplitude(Configuration(API_KEY), LogcatLogger()).add(engagement.getPlugin())

    /** The "[Guides-Surveys] Library" of the guide-viewed event that [show] tracks through the client. */
    private fun libraryOfViewedEvent(amplitude: Amplitude, show: () -> Unit): Any? {
        // show must trigger a Guide Viewed event through the client. The !! throws if that event
        // has no properties.
        show()
        gs.waitUntil { amplitude.events.any { it.eventType == "[Guides-Surveys] Guide Viewed" } }
        return amplitude.events.first { it.eventType == "[Guides-Surveys] Guide Viewed" }.eventProperties!!["[Guides-Surveys] Library"]
    }

    @Test
    fun pluginBootsOnIdentityRefreshesOnNewSessionsAndForwardsEvents() {
        gs.serve(guide(1, "a"))
        // The SDK is not booted and automatic screen tracking is turned on. The plugin boots it
        // from the client, and later screen views reach the bundle.
        val engagement = gs.start(options = AmplitudeInitOptions(ignoreAnalyticsAutomaticScreenTracking = false), boot = false)
        val amplitude = amplitudeWith(engagement)
        // The boot comes from the client alone: a device id, no user id yet, and empty user
        // properties.
        gs.waitUntil { state("user") == """{"device_id":"${amplitude.deviceId}","user_properties":{}}""" }
        assertEquals("amplitude-engagement-android/3.11.0", libraryOfViewedEvent(amplitude) { engagement.show("a") })

        // A new user id followed by a tracked event: the bundle's user follows the change, and the
        // event itself is forwarded.
        amplitude.userId = "user-2"
        amplitude.track(BaseEvent("Opened"))
        gs.waitUntil { state("user.user_id") == "\"user-2\"" }
        gs.waitUntil { "\"Opened\"" in forwarded() }
        // a login with a guide open: the guide closes as the new user, who stays booted
        engagement.show("a")
        // The count includes the view from the library check above, so 2 means this second show
        // was viewed.
        gs.waitUntil { amplitude.events.count { it.eventType == "[Guides-Surveys] Guide Viewed" } == 2 }
        amplitude.userId = "user-3"
        amplitude.track(BaseEvent("Logged in"))
        gs.waitUntil { amplitude.events.count { it.eventType == "[Guides-Surveys] Guide Closed" } == 2 }
        // The close is tracked under the new user id, not the one that was current when the guide
        // opened.
        assertEquals("user-3", amplitude.events.last { it.eventType == "[Guides-Surveys] Guide Closed" }.userId)
        // Still booted after the user change: list keeps the one served guide.
        gs.waitUntil { state("user.user_id") == "\"user-3\"" && engagement.list().size == 1 }

        // The second guide is only fetched once the new session below triggers a refresh.
        gs.serve(guide(1, "a"), guide(2, "b"))
        // A changed session id, seen on the next tracked event, makes the plugin fetch again, and
        // list grows to 2.
        amplitude.sessionId += 1
        amplitude.track(BaseEvent("Tick"))
        gs.waitUntil { engagement.list().size == 2 }

        // The screen name becomes the location's href, with an empty pathname and search.
        amplitude.track(BaseEvent("[Amplitude] Screen Viewed", mutableMapOf("[Amplitude] Screen Name" to "Home")))
        gs.waitUntil { state("received.location") == """{"href":"Home","pathname":"","search":""}""" }
    }

    @Test
    fun pluginIgnoresScreenViewsByDefaultAndShutsDownWithoutIds() {
        // Default options leave automatic screen tracking ignored.
        val engagement = gs.start(boot = false)
        val amplitude = amplitudeWith(engagement)
        gs.waitUntil { state("user") != "null" }
        amplitude.track(BaseEvent("[Amplitude] Screen Viewed", mutableMapOf("[Amplitude] Screen Name" to "Home")))
        // No user id was ever set, so an empty device id leaves no id at all. The next event then
        // shuts the bundle's user down to null.
        amplitude.deviceId = ""
        amplitude.track(BaseEvent("Anonymous"))
        gs.waitUntil { state("user") == "null" }
        // The screen view neither set a location nor appears among the forwarded events.
        assertEquals("null", state("received.location"))
        assertEquals("""["Anonymous"]""", forwarded())
    }

    @Test
    fun flutterAndReactNativeEntryPointsRunAsTheirPlatform() {
        gs.serve(guide(1, "a"))
        // The entry points do not go through start, so the backend url is passed in by hand.
        val options = AmplitudeInitOptions(serverUrl = gs.backend.url())
        val flutter = __Flutter__AESDK(compose.activity, API_KEY, options, platformVersion = "2.0.0") as AmplitudeEngagementImpl
        // Set by hand so that js and the support rule's after step reach this instance.
        gs.engagement = flutter
        assertEquals("\"flutter\"", gs.js("__GS_PLATFORM__"))
        val amplitude = amplitudeWith(flutter)
        // There is no explicit boot here: nudges appear once the plugin boots from the client.
        gs.waitUntil { state("nudges.length") == "1" }
        // The library string puts the platform's name and the version given above before the
        // Android SDK's own, joined by an underscore.
        assertEquals(
            "amplitude-engagement-flutter/2.0.0_amplitude-engagement-android/3.11.0",
            libraryOfViewedEvent(amplitude) { flutter.show("a") },
        )

        val reactNative = __ReactNative__AESDK(compose.activity, API_KEY, options) as AmplitudeEngagementImpl
        // The support rule's after step cleans up only the instance it holds, so the Flutter one
        // is shut down and destroyed here before switching.
        flutter.shutdown()
        flutter.contextManager.destroy()
        gs.engagement = reactNative
        assertEquals("\"react-native\"", gs.js("__GS_PLATFORM__"))
        // only the React Native binding hands the SDK its activity
        val other = Robolectric.buildActivity(ComponentActivity::class.java).create()
        flutter.setCurrentActivity(other.get())
        // The Flutter call leaves the monitor on the rule's activity.
        assertSame(compose.activity, AmplitudeEngagementActivityMonitor.activity)
        reactNative.setCurrentActivity(other.get())
        assertSame(other.get(), AmplitudeEngagementActivityMonitor.activity)
        // Destroying this activity keeps later tests from rendering over it.
        other.destroy() // so that later tests do not render over it
    }
}
