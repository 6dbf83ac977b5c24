/*
 * Checks rules the SDK keeps at its edges. It covers boot id checks and interval precedence, and
 * dropping guides or list answers it cannot decode. It also covers the animation coordinator when
 * a running text is cancelled, parsing of media links, CSS colors and theme values, and the
 * visibility handler without a selector. Finally, it checks the settings check and the factory
 * failure that choose the no-op stub. The boot and decode tests run against a started SDK, while
 * the others call those classes directly.
 */
package com.amplitude.android.engagement

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.amplitude.android.engagement.EngagementTestSupport.Companion.API_KEY
import androidx.compose.ui.graphics.Color
import com.amplitude.android.engagement.bridge.AsyncNativeBridgeResult
import com.amplitude.android.engagement.bridge.handlers.IsElementVisibleHandler
import com.amplitude.android.engagement.types.GuideOrSurvey
import com.amplitude.android.engagement.ui.formfactors.AnimationCoordinator
import com.amplitude.android.engagement.ui.theme.Theme
import com.amplitude.android.engagement.ui.theme.convertCssColorToColor
import com.amplitude.android.engagement.util.SDKSettings
import com.amplitude.android.engagement.util.isMp4Uri
import java.nio.file.Files
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules and error paths the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()
    private val gs = EngagementTestSupport(compose)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(compose).around(gs)

    private fun state(path: String) = gs.js("window.engagement._.state.$path")

    @Test
    fun bootNeedsAnIdAndItsIntervalComesBeforeTheInitOne() {
        // The SDK is started with an init interval of 60 and not booted, so each boot below is the
        // first one that counts.
        val engagement = gs.start(options = AmplitudeInitOptions(autoRefreshInterval = 60), boot = false)
        // A blank user id and an empty device id count as no id at all, so this boot leaves the
        // user null.
        engagement.boot(AmplitudeBootOptions(userId = " ", deviceId = ""))
        assertEquals("null", state("user"))
        engagement.boot(AmplitudeBootOptions(userId = "u", userProperties = mapOf("plan" to "pro"), autoRefreshIntervalSeconds = 5))
        // A user id alone is enough to boot. The device id is left out of the user JSON rather
        // than written as null.
        assertEquals("""{"user_id":"u","user_properties":{"plan":"pro"}}""", state("user"))
        // The boot's interval of 5 wins over the init's 60.
        assertEquals("5", state("autoRefreshInterval"))
    }

    @Test
    fun answersTheSdkCannotReadAreDropped() {
        // Guide "bad" lacks showStepCounter. The backend still serves it, but the SDK cannot
        // decode it.
        gs.serve(guide(1, "good"), guide(2, "bad").replace("\"showStepCounter\":false,", ""))
        val engagement = gs.start()
        engagement.show("bad")
        engagement.show("good")
        // Waits until only guide 1 has a view, after asking for both guides.
        gs.waitUntil { gs.engagement.activeNudgeViewManagers.keys == setOf(1) }
        // the guide that does not decode was neither shown (so not closed again) nor tracked
        assertEquals(listOf(1), gs.events.map { it.eventProperties!!["[Guides-Surveys] Variant ID"] })

        // If the bundle's list answers null, or its gs object is missing, list yields an empty
        // list rather than throwing.
        gs.js("window.engagement.gs.list = function () { return null }")
        assertEquals(emptyList<GuideOrSurvey>(), engagement.list())
        gs.js("delete window.engagement.gs")
        assertEquals(emptyList<GuideOrSurvey>(), engagement.list())
    }

    @Test
    fun queuedTextAnimationRunsWhenTheRunningTextLeaves() = runBlocking {
        val coordinator = AnimationCoordinator()
        val shown = mutableListOf<String>()
        // as AnimatedMarkdown runs its text: the coordinator hears of the end on every exit
        fun text(name: String) = launch {
            // finishAnimation runs in finally, so a text cancelled mid-delay still reports its end
            // to the coordinator.
            coordinator.startAnimation {
                try {
                    delay(50)
                    shown += name
                } finally {
                    coordinator.finishAnimation()
                }
            }
        }
        val first = text("first")
        yield()
        text("second").join()
        // the first text leaves composition while it animates; the queued one still runs
        first.cancelAndJoin()
        // Only the second text reached shown, because the first was cancelled during its delay.
        assertEquals(listOf("second"), shown)
        // Nothing is left running or queued once both texts have ended.
        assertTrue(coordinator.getAreAllAnimationsComplete().value)
    }

    @Test
    fun mediaLinksAndThemeValuesInTheirUsualForms() {
        // A query and a fragment after ".mp4" still count as an mp4 link.
        assertTrue("https://cdn.example.com/intro.mp4?token=abc#t=5".isMp4Uri())
        // The short form expands each digit and adds full alpha, so "#abc" gives 0xFFAABBCC.
        assertEquals(Color(0xFFAABBCC), convertCssColorToColor("#abc"))
        // A varDefaults entry of the active mode's theme sets the input font weight, read as the
        // number 700 from its string.
        val theme = Theme.fromThemeObjectJsonObject(JSONObject("""{"mode":"lightMode","theme":{"lightMode":{"varDefaults":{"--font-weight-medium":"700"}}}}"""))
        assertEquals(700, theme.input.fontWeight)
    }

    @Test
    fun elementVisibilityIsAnsweredWithoutASelector() {
        val answers = mutableListOf<AsyncNativeBridgeResult>()
        // Neither an empty request nor one without a selector fails. Each request id is answered
        // with a success carrying "false".
        IsElementVisibleHandler().perform("1", JsonObject(emptyMap())) { answers += it }
        IsElementVisibleHandler().perform("2", JsonObject(mapOf("other" to JsonPrimitive("x")))) { answers += it }
        assertEquals(List(2) { AsyncNativeBridgeResult.Success("false") }, answers)
    }

    @Test
    fun settingsOrAFailedStartChooseTheStub() {
        val app = RuntimeEnvironment.getApplication()
        // Writes init_config.json when a config is given and removes it when null, then asks
        // whether the stub should be used for the version passed.
        fun noOp(initConfig: String?, url: String = gs.backend.url(), apiKey: String = API_KEY): Boolean {
            Files.deleteIfExists(gs.dir.resolve("init_config.json"))
            initConfig?.let { Files.writeString(gs.dir.resolve("init_config.json"), it) }
            return SDKSettings.shouldUseNoOpStub(apiKey, AmplitudeInitOptions(serverUrl = url), "3.11.0", 1250, DevelopmentPlatform.android)
        }
        // A minimum above the SDK's version chooses the stub, even when the server url ends with a
        // slash.
        assertEquals(true, noOp("""{"minimumSDKVersion":"3.11.1"}""", url = gs.backend.url() + "/"))
        // whatever the server leaves unsaid or unclear keeps the SDK on
        assertEquals(
            listOf(false, false, false, false, false, false),
            listOf(
                noOp(null), noOp(""), noOp("""{"minimumSDKVersion":"3.11"}"""), noOp("""{"minimumSDKVersion":4}"""),
                noOp("""{"minimumSDKVersion":"3.12.0-beta"}"""), noOp("""{"minimumSDKVersion":"9"}""", apiKey = "other"),
            ),
        )
        // A factory that throws an initializer error yields the no-op stub, and the error does not
        // propagate.
        val failed = AmplitudeEngagement.makeAmplitudeEngagementInstance(
            app, API_KEY, AmplitudeInitOptions(serverUrl = gs.backend.url()),
            factory = { _, _, _, _ -> throw ExceptionInInitializerError() }, platform = DevelopmentPlatform.android,
        )
        assertTrue(failed is AmplitudeEngagementNoOpStub)
    }
}
