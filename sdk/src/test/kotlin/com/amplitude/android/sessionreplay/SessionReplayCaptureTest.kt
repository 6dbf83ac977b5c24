/*
 * Capture tests of Session Replay, run in two ways. Some start a replay client and wait for its
 * stored or uploaded events: a full snapshot and mutations, stop and start, blocked elements,
 * touches, low memory and the WebView bridge. Others build one Snapshot directly with a fresh
 * ViewCache at a chosen mask level, then walk the node tree level by level to check masking, alpha
 * and id mapping. Those direct captures idle the main looper first so that layout has run. Compose
 * elements are found by their layoutId, which appears as the node's class name.
 */
package com.amplitude.android.sessionreplay

import android.app.ActivityManager
import android.content.ComponentCallbacks2
import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import com.amplitude.android.internal.AndroidViewBitmapRendering
import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.internal.caching.ViewCache
import com.amplitude.android.internal.webview.WebViewCallbackListener
import com.amplitude.android.internal.webview.WebViewManager
import com.amplitude.android.sessionreplay.compose.ampBlock
import com.amplitude.android.sessionreplay.compose.ampMask
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.sessionreplay.transform.rrweb.RREventType
import com.amplitude.sessionreplay.transform.rrweb.RRIncrementalSource
import com.amplitude.sessionreplay.transform.rrweb.RRMobileViewNode
import com.amplitude.sessionreplay.transform.rrweb.RRMouseInteraction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SessionReplayCaptureTest : ReplayTestBase() {
    private val full = RREventType.FullSnapshot.rawValue

    @Test
    fun recordsAViewTreeThenItsChanges() {
        // The client is created before the activity, so recording covers the activity's first
        // frame.
        replay()
        lateinit var root: LinearLayout
        val activity =
            activity { ctx ->
                LinearLayout(ctx).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(TextView(ctx).apply { text = "Hello"; elevation = 4f })
                    addView(EditText(ctx))
                    root = this
                }
            }
        val snapshot = awaitEvent("full snapshot") { it.type == full }
        // A Meta event comes before anything else, the full snapshot included.
        assertEquals(RREventType.Meta.rawValue, recorded().first().type)
        assertTrue(snapshot.json.contains("android.widget.EditText") && snapshot.json.contains("z-index:"))

        root.addView(Button(activity).apply { text = "OK" })
        // A view added after the snapshot arrives as an incremental mutation carrying the new
        // class.
        val change = awaitEvent("mutation") { it.source == RRIncrementalSource.Mutation.rawValue }
        assertTrue(change.json.contains("android.widget.Button"))
    }

    @Test
    fun stopPausesRecordingAndStartResumesIt() {
        val sr = replay()
        lateinit var root: LinearLayout
        val activity = activity { ctx -> LinearLayout(ctx).apply { addView(TextView(ctx).apply { text = "a" }) }.also { root = it } }
        awaitEvent("full snapshot") { it.type == full }

        sr.stop()
        root.addView(Button(activity).apply { text = "b" })
        // Idling ten times gives a stopped recorder every chance to capture, so the absence
        // checked next means something.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle() }
        assertFalse(sr.shouldRecord())
        assertTrue(recorded().none { it.json.contains("android.widget.Button") })

        sr.start()
        // After start(), a layout request triggers a capture that now includes the Button added
        // while stopped.
        root.requestLayout()
        awaitEvent("change after restart") { it.json.contains("android.widget.Button") }
    }

    @Test
    fun blockedViewsAndComposablesAreRecordedAsBlockedBoxes() {
        replay()
        activity { ctx ->
            LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                // The blocked FrameLayout holds an EditText that should not appear.
                addView(FrameLayout(ctx).also(SessionReplay::block).apply { addView(EditText(ctx)) })
                addView(
                    ComposeView(ctx).apply {
                        setContent {
                            Column {
                                BasicText("Hello", Modifier.layoutId("greeting"))
                                Box(Modifier.layoutId("secret").ampBlock().size(40.dp)) { BasicText("x", Modifier.layoutId("inside")) }
                            }
                        }
                    },
                )
            }
        }
        val snapshot = awaitEvent("full snapshot") { it.type == full }.json
        // Blocked composables still appear under their layoutId.
        assertTrue(snapshot.contains("greeting") && snapshot.contains("secret"))
        // Exactly two dotted borders, one for the blocked FrameLayout and one for the blocked Box.
        assertEquals(2, Regex("border:dotted").findAll(snapshot).count())
        // Nothing inside either blocked element is recorded, neither the inner text nor the
        // EditText.
        assertFalse(snapshot.contains("inside") || snapshot.contains("android.widget.EditText"))
    }

    @Test
    fun masksByTagAndByLevel() {
        lateinit var views: List<View>
        val activity =
            activity { ctx ->
                views =
                    listOf(
                        TextView(ctx).apply { text = "text" },
                        EditText(ctx),
                        EditText(ctx).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD },
                        TextView(ctx).apply { text = "tagged" }.also(SessionReplay::mask),
                        EditText(ctx),
                    )
                LinearLayout(ctx).apply {
                    orientation = LinearLayout.VERTICAL
                    views.dropLast(1).forEach { addView(it) }
                    // The last EditText sits inside an unmasked FrameLayout.
                    addView(FrameLayout(ctx).also(SessionReplay::unmask).apply { addView(views.last()) })
                    addView(ComposeView(ctx).apply { setContent { BasicText("card", Modifier.layoutId("card").ampMask()) } })
                }
            }
        // Idles so layout has run before the direct captures below.
        repeat(5) { shadowOf(Looper.getMainLooper()).idle() }

        fun capture(level: MaskLevel?) = capture(activity, level)

        fun masked(level: MaskLevel?): List<Boolean> {
            val (cache, nodes) = capture(level)
            // Each view is matched to its node through the id the cache mapped for it, and then
            // its masked flag is read.
            return views.map { v -> (nodes.first { it.mobileId == cache.getMappedId(v) }.transientProps.bitmapRendering as AndroidViewBitmapRendering).masked }
        }
        // Each level masks more: none masks only the tagged view, LIGHT adds the password field,
        // MEDIUM the plain EditText, and CONSERVATIVE the plain TextView. The EditText under the
        // unmasked parent stays unmasked at every level.
        assertEquals(listOf(false, false, false, true, false), masked(null))
        assertEquals(listOf(false, false, true, true, false), masked(MaskLevel.LIGHT))
        assertEquals(listOf(false, true, true, true, false), masked(MaskLevel.MEDIUM))
        assertEquals(listOf(true, true, true, true, false), masked(MaskLevel.CONSERVATIVE))
        // The masked composable's node carries the tag mask mode.
        assertEquals(Constants.tagMask, capture(null).second.first { it.viewClassName == "card" }.maskMode)
    }

    /** The nodes of one capture of [activity]'s window, at mask [level]. */
    private fun capture(activity: ComponentActivity, level: MaskLevel?): Pair<ViewCache, List<RRMobileViewNode>> {
        val logger = SessionReplayLogger(null)
        val cache = ViewCache(PrivacyConfig(level), logger)
        // The WebView manager gets a callback that does nothing.
        val snapshot = Snapshot(logger, cache, WebViewManager({}, logger, app), false)
        // The first mappings of a test may pass the capture's time budget, as the replay's own retries do.
        val root = generateSequence { snapshot.create(activity.window.decorView) }.take(20).first { it.isSuccess }.getOrThrow()
        // Each step takes the children of the previous level, and an empty level ends the
        // sequence, so the list holds every node level by level.
        return cache to generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.childNodes }.ifEmpty { null } }.flatten().toList()
    }

    @Test
    fun composeLayerAlphaCarriesOnToTheNodesBelow() {
        val activity =
            activity { ctx ->
                ComposeView(ctx).apply { setContent { Box(Modifier.layoutId("faded").graphicsLayer(alpha = 0.5f)) { BasicText("x", Modifier.layoutId("inner")) } } }
            }
        repeat(5) { shadowOf(Looper.getMainLooper()).idle() }
        // The layer's 0.5 alpha shows on the child node inside it.
        assertEquals(0.5f, capture(activity, null).second.first { it.viewClassName == "inner" }.alpha)
    }

    @Test
    fun aDetachedViewGivesUpItsId() {
        lateinit var label: TextView
        val activity = activity { ctx -> LinearLayout(ctx).apply { addView(TextView(ctx).apply { text = "a" }.also { label = it }) } }
        repeat(5) { shadowOf(Looper.getMainLooper()).idle() }
        val cache = capture(activity, null).first
        val id = cache.getMappedId(label)
        (label.parent as LinearLayout).removeView(label)
        // Once the view is detached, the cache maps it to a different id.
        assertNotEquals(id, cache.getMappedId(label))
    }

    @Test
    fun recordsTouchesAsInteractionsAndMoves() {
        replay()
        val activity = activity { View(it) }
        awaitEvent("full snapshot") { it.type == full }
        val down = SystemClock.uptimeMillis()
        // Four events 10 ms apart at y 20, with x at 10, 30, 50 and 70.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, 10f + i * 20, 20f, 0))
        }
        awaitEvent("touch end") { it.source == RRIncrementalSource.MouseInteraction.rawValue && it["type"] == RRMouseInteraction.TouchEnd.rawValue.toDouble() }
        // The incremental events other than mutations are the touches.
        val touches = recorded().filter { it.type == RREventType.IncrementalSnapshot.rawValue && it.source != RRIncrementalSource.Mutation.rawValue }
        assertEquals(
            listOf(RRIncrementalSource.MouseInteraction, RRIncrementalSource.TouchMove, RRIncrementalSource.MouseInteraction).map { it.rawValue },
            touches.map { it.source },
        )
        // That TouchMove holds one position for each of the two moves.
        assertEquals(2, (touches[1]["positions"] as List<*>).size)
    }

    @Test
    fun lowMemoryPausesRecordingUntilTheNextSession() {
        val sr = replay()
        val activityManager = shadowOf(app.getSystemService(ActivityManager::class.java))
        activityManager.setMemoryInfo(ActivityManager.MemoryInfo().apply { lowMemory = true })
        // Low memory plus a critical trim stops recording.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        assertFalse(sr.shouldRecord())

        activityManager.setMemoryInfo(ActivityManager.MemoryInfo())
        // Memory back to normal does not resume recording, even after another trim.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        assertFalse(sr.shouldRecord())
        // A new session id is what resumes recording.
        sr.sessionId = 2000L
        assertTrue(sr.shouldRecord())
    }

    @Test
    fun unmaskedWebViewGetsTheScriptAndItsPageIsRecorded() {
        replay(captureWebViews = true)
        lateinit var web: WebView
        // The WebView is unmasked so its page is captured.
        activity { ctx -> WebView(ctx).also { web = it }.also(SessionReplay::unmask).apply { loadUrl("about:blank") } }
        // Robolectric's WebView leaves its frame to a provider that does nothing: give it one.
        listOf("mRight", "mBottom").forEach { View::class.java.getDeclaredField(it).apply { isAccessible = true }.setInt(web, 200) }
        // Invalidating it draws the WebView, which is when the script is injected.
        web.invalidate()
        // Waits until the evaluated script calls the page bridge's record function.
        idleUntil("script injection") { shadowOf(web).lastEvaluatedJavascript?.contains("AmplitudeNativeSessionReplay.record") == true }

        val bridge = shadowOf(web).getJavascriptInterface("AmplitudeNativeSessionReplay") as WebViewCallbackListener
        // A page mutation before the page's full snapshot is dropped.
        bridge.record("""{"type":3,"timestamp":1,"data":{"source":0,"adds":[],"removes":[],"attributes":[],"texts":[]}}""")
        bridge.record("""{"type":2,"timestamp":2,"data":{"node":{"type":0,"id":1,"childNodes":[]}}}""")
        // The page's full snapshot is stored as an attached-iframe event.
        val page = awaitEvent("page snapshot") { it["isAttachIframe"] == true }
        // an empty payload and a mutation without its lists are dropped, not thrown
        bridge.record("")
        bridge.record("""{"type":3,"timestamp":3,"data":{"source":0}}""")
        // The page snapshot keeps the timestamp it was sent with, 2.
        assertEquals(2L, page.timestamp)
        // The mutation sent before the snapshot, with timestamp 1, was never recorded.
        assertTrue(recorded().none { it.timestamp == 1L })
    }
}
