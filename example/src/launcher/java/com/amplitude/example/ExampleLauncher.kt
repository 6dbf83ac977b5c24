/*
 * Runs ExampleActivity end to end under Robolectric. It starts a StandinBackend over a copy of
 * guides.json and launches the activity pointed at that backend. It taps the first button, flushes
 * the replay and counts the uploaded events by rrweb type. It then cycles through the listed
 * guides, clicks through one, answers a survey found through Compose semantics, and prints the
 * tracked events and stored answers. Every wait goes through idle, which advances the main looper
 * and also sleeps in real time so background work can finish; waitFor gives up after 400 steps.
 */
package com.amplitude.example

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.Button
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.children
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.sessionreplay.Pack
import com.amplitude.sessionreplay.transform.rrweb.RREventType
import com.google.gson.JsonParser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.StandinBackend
import java.io.File
import java.nio.file.Files
import java.time.Duration

// Robolectric's native graphics library exists for some platforms only (not linux/aarch64).
private val nativeGraphics: Boolean =
    run {
        // Reduces os.name to the folder names mac, windows or linux; any name that does not start
        // with mac or win counts as linux.
        val os = System.getProperty("os.name").lowercase().let { if (it.startsWith("mac")) "mac" else if (it.startsWith("win")) "windows" else "linux" }
        // The JVM reports 64-bit x86 as amd64, so only that value is renamed; others, such as
        // aarch64, pass through unchanged.
        val arch = System.getProperty("os.arch").let { if (it == "amd64") "x86_64" else it }
        // Native graphics count as present only when a native/<os>/<arch>/ resource folder is on
        // the classpath.
        ExampleLauncher::class.java.classLoader.getResource("native/$os/$arch/") != null
    }

/**
 * Runs the example app under Robolectric against the stand-in backend: taps it, flushes the replay
 * and prints what the backend received; shows each guide the backend serves, clicks through a tour,
 * answers a survey and prints what came back; takes screenshots where native graphics load.
 */
@RunWith(ExampleLauncher.Runner::class)
class ExampleLauncher {
    /**
     * The also block runs while the superclass constructor's argument is evaluated, so the
     * graphics mode property is set before RobolectricTestRunner is built.
     */
    class Runner(testClass: Class<*>) :
        RobolectricTestRunner(testClass.also { if (nativeGraphics) System.setProperty("robolectric.graphicsMode", "NATIVE") })

    @Test
    fun run() {
        // The backend gets a fresh directory holding only guides.json; uploads later appear under
        // it as an uploads folder.
        val dir = Files.createTempDirectory("example-backend")
        Files.copy(File("../example/backend/guides.json").toPath(), dir.resolve("guides.json"))
        val backend = StandinBackend.start(ExampleActivity.API_KEY, dir)
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
            .putExtra(ExampleActivity.EXTRA_SERVER_URL, backend.url() + "/sessions/v2/track")
            .putExtra(ExampleActivity.EXTRA_GUIDES_URL, backend.url())
        // setup() takes the activity through creation, start and resume, so onCreate has built the
        // clients and the layout.
        val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
        // 40 steps advance the looper by 1 second and take about 2.6 seconds of wall time.
        idle(40)

        val screen = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        // The first Button in the layout is Pay, so this tap tracks Pay Clicked.
        val button = screen.children.first { it is Button }
        val at = IntArray(2).also { button.getLocationOnScreen(it) }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down and up share one down time and one event time and hit the button's centre in
            // screen coordinates, so normal dispatch through the decor view turns them into a
            // click.
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, action, at[0] + button.width / 2f, at[1] + button.height / 2f, 0))
        }
        idle(40)

        activity.sessionReplay.flush()
        val uploads = File(dir.toFile(), "uploads")
        var waited = 0
        // list() is null while the uploads folder does not exist yet, which counts as empty; the
        // loop stops at the first file or after 400 steps.
        while (uploads.list().isNullOrEmpty() && waited++ < 400) idle(1)
        // Each upload is a JSON object whose events array holds packed entries; each entry is
        // turned back into a string and unpacked separately.
        val events =
            uploads.listFiles().orEmpty().flatMap { file ->
                JsonParser.parseString(file.readText()).asJsonObject["events"].asJsonArray.map { Pack().unpack(it.toString()) }
            }
        println("Example: tracked ${activity.amplitude.events.map { "${it.eventType} ${it.eventProperties}" }}")
        // Each event's type is mapped to the RREventType with the same rawValue; first() throws if
        // an event has a type outside the enum.
        println("Example: the backend received ${uploads.list().orEmpty().size} upload(s) of ${events.size} events: " +
            events.groupingBy { e -> RREventType.entries.first { it.rawValue == e.type }.name }.eachCount())

        screenshot(activity, "example-screenshot.png")

        // Guides and surveys: each guide the backend serves in turn, then the tour clicked through and the survey answered
        val engagement = activity.engagement
        // The guide list is filled asynchronously after the plugin boots, so it can be empty at
        // first.
        waitFor { engagement.list().isNotEmpty() }
        val guides = engagement.list()
        println("Example: guides listed ${guides.map { "${it.id} ${it.title}" }}")
        val showNext = screen.children.first { (it as? Button)?.text == "Show next guide" }
        // Each click advances the activity's counter by one, so with n guides the i-th click shows
        // the i-th listed guide, and the test waits until that guide reports visible.
        for (guide in guides) {
            showNext.performClick()
            waitFor { engagement.list().first { it.id == guide.id }.status == "visible" }
        }
        println("Example: shown in turn ${guides.map { it.title }}")
        // After n clicks the counter wraps, so this click shows the first listed guide again and
        // the click at 100 shows the second; the labels tapped next depend on that order.
        showNext.performClick()
        tapGuide(activity, "Next")
        tapGuide(activity, "Done")
        showNext.performClick()
        tapGuide(activity, "Blue")
        // The rating option 4 only appears after Blue is answered, so the screenshot waits for it.
        waitFor { guideNode(activity, "4") != null }
        screenshot(activity, "example-guides-screenshot.png")
        tapGuide(activity, "4")
        // first() throws if no guide has the title Quick survey.
        waitFor { engagement.list().first { it.title == "Quick survey" }.status == "completed" }
        println("Example: guides at the end ${engagement.list()}")
        val tracked = activity.amplitude.events.filter { it.eventType.startsWith("[Guides-Surveys]") }
        // first() throws if no event carries the prefix, and !! throws if an event has no
        // properties.
        println("Example: tracked through the analytics client, library ${tracked.first().eventProperties!!["[Guides-Surveys] Library"]}:")
        tracked.forEach { println("  ${it.eventType} ${it.eventProperties!!["[Guides-Surveys] Flag Key"]} step ${it.eventProperties!!["[Guides-Surveys] Step Index"]}") }
        // The cast reaches the implementation's context manager, which evaluates a script
        // expression and returns the stringified responses state.
        val answers = (engagement as AmplitudeEngagementImpl).contextManager.evaluate("JSON.stringify(window.engagement._.state.responses)")
        println("Example: survey answers the bundle received $answers")

        // Replay teardown runs before the backend stops.
        activity.sessionReplay.teardown()
        backend.stop()
    }

    private fun screenshot(activity: Activity, name: String) {
        // The early return yields the Unit from println, so no bitmap is created without native
        // graphics.
        if (!nativeGraphics) return println("Example: no screenshot, Robolectric has no native graphics library for this platform")
        val view = activity.window.decorView
        // The bitmap matches the decor view's laid-out size, and drawing the decor view captures
        // the layout and any guide drawn inside it.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File(System.getProperty("java.io.tmpdir"), name)
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Example: screenshot (native graphics) written to $png")
    }

    /** The node of a shown guide with [label] as its text or content description. */
    private fun guideNode(activity: Activity, label: String): SemanticsNode? {
        // Gathers every ViewRootForTest in the view tree, the decor view itself included, so
        // Compose content at any depth is searched.
        fun roots(view: android.view.View): List<ViewRootForTest> =
            listOfNotNull(view as? ViewRootForTest) + ((view as? ViewGroup)?.children?.flatMap { roots(it) }.orEmpty())
        // Searches merged semantics and returns the first node whose text exactly equals the label
        // or whose content descriptions include it; it returns null when none matches.
        return roots(activity.window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .firstOrNull { node ->
                node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true ||
                    node.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true
            }
    }

    /** Taps, as a finger does, the element of a shown guide labelled [label] once it shows. */
    private fun tapGuide(activity: Activity, label: String) {
        waitFor { guideNode(activity, label) != null }
        // The node is looked up again after the wait; boundsInWindow is in window coordinates,
        // which match what the decor view receives.
        val center = guideNode(activity, label)!!.boundsInWindow.center
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, action, center.x, center.y, 0))
        }
        // A few steps let the click's effects run before the next lookup.
        idle(4)
    }

    private fun waitFor(condition: () -> Boolean) {
        var waited = 0
        while (!condition()) {
            // The 401st failed check throws IllegalStateException, so each wait lasts about 400
            // idle steps at most.
            check(waited++ < 400) { "Example: timed out" }
            idle(1)
        }
    }

    private fun idle(steps: Int) =
        repeat(steps) {
            // Runs main-looper tasks due within the next 25 milliseconds of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            // Real sleep lets threads outside the looper, such as network calls and the backend,
            // make progress.
            Thread.sleep(40)
        }
}
