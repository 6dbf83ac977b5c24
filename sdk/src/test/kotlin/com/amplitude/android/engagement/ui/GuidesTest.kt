package com.amplitude.android.engagement.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.amplitude.android.engagement.EngagementTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.json.JSONObject
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.children
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuidesTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()
    private val gs = EngagementTestSupport(compose)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(compose).around(gs)

    // no Compose root at all once the last guide is gone
    private fun showing(text: String) = runCatching { compose.onAllNodesWithText(text).fetchSemanticsNodes() }.getOrNull().orEmpty().isNotEmpty()

    private inline fun <reified T : View> views(): List<T> = compose.activity.window.decorView.tree().filterIsInstance<T>()

    @Test
    fun modalSurveyStepsThroughItsBlocksAndAnswers() {
        gs.start().show("modal")
        gs.waitUntil { showing("Welcome") }
        assertTrue(views<TextView>().any { it.text.toString() == "Hello there" })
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
        val responses = JSONObject(gs.js("window.engagement._.state.responses[1]"))
        assertEquals(listOf(1, 4, "Ada"), listOf("l", "r", "t").map { responses.getJSONObject(it).get("value") })
        assertEquals(
            listOf("[Guides-Surveys] Survey Viewed", "[Guides-Surveys] Survey Completed"),
            gs.events.map { it.eventType },
        )
    }
}

internal fun View.tree(): List<View> = listOf(this) + (this as? ViewGroup)?.children?.flatMap { it.tree() }.orEmpty()
