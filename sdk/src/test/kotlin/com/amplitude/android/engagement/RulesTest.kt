package com.amplitude.android.engagement

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.amplitude.android.engagement.EngagementTestSupport.Companion.API_KEY
import com.amplitude.android.engagement.types.GuideOrSurvey
import com.amplitude.android.engagement.util.SDKSettings
import java.nio.file.Files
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
        val engagement = gs.start(options = AmplitudeInitOptions(autoRefreshInterval = 60), boot = false)
        engagement.boot(AmplitudeBootOptions(userId = " ", deviceId = ""))
        assertEquals("null", state("user"))
        engagement.boot(AmplitudeBootOptions(userId = "u", userProperties = mapOf("plan" to "pro"), autoRefreshIntervalSeconds = 5))
        assertEquals("""{"user_id":"u","user_properties":{"plan":"pro"}}""", state("user"))
        assertEquals("5", state("autoRefreshInterval"))
    }

    @Test
    fun answersTheSdkCannotReadAreDropped() {
        gs.serve(guide(1, "good"), guide(2, "bad").replace("\"showStepCounter\":false,", ""))
        val engagement = gs.start()
        engagement.show("bad")
        engagement.show("good")
        gs.waitUntil { gs.engagement.activeNudgeViewManagers.keys == setOf(1) }
        // the guide that does not decode was neither shown (so not closed again) nor tracked
        assertEquals(listOf(1), gs.events.map { it.eventProperties!!["[Guides-Surveys] Variant ID"] })

        gs.js("window.engagement.gs.list = function () { return null }")
        assertEquals(emptyList<GuideOrSurvey>(), engagement.list())
        gs.js("delete window.engagement.gs")
        assertEquals(emptyList<GuideOrSurvey>(), engagement.list())
    }

    @Test
    fun settingsOrAFailedStartChooseTheStub() {
        val app = RuntimeEnvironment.getApplication()
        fun noOp(initConfig: String?, url: String = gs.backend.url(), apiKey: String = API_KEY): Boolean {
            Files.deleteIfExists(gs.dir.resolve("init_config.json"))
            initConfig?.let { Files.writeString(gs.dir.resolve("init_config.json"), it) }
            return SDKSettings.shouldUseNoOpStub(apiKey, AmplitudeInitOptions(serverUrl = url), "3.11.0", 1250, DevelopmentPlatform.android)
        }
        assertEquals(true, noOp("""{"minimumSDKVersion":"3.11.1"}""", url = gs.backend.url() + "/"))
        // whatever the server leaves unsaid or unclear keeps the SDK on
        assertEquals(
            listOf(false, false, false, false, false, false),
            listOf(
                noOp(null), noOp(""), noOp("""{"minimumSDKVersion":"3.11"}"""), noOp("""{"minimumSDKVersion":4}"""),
                noOp("""{"minimumSDKVersion":"3.12.0-beta"}"""), noOp("""{"minimumSDKVersion":"9"}""", apiKey = "other"),
            ),
        )
        val failed = AmplitudeEngagement.makeAmplitudeEngagementInstance(
            app, API_KEY, AmplitudeInitOptions(serverUrl = gs.backend.url()),
            factory = { _, _, _, _ -> throw ExceptionInInitializerError() }, platform = DevelopmentPlatform.android,
        )
        assertTrue(failed is AmplitudeEngagementNoOpStub)
    }
}
