package com.amplitude.example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.children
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
        val os = System.getProperty("os.name").lowercase().let { if (it.startsWith("mac")) "mac" else if (it.startsWith("win")) "windows" else "linux" }
        val arch = System.getProperty("os.arch").let { if (it == "amd64") "x86_64" else it }
        ExampleLauncher::class.java.classLoader.getResource("native/$os/$arch/") != null
    }

/**
 * Runs the example app under Robolectric against the stand-in backend: taps it, flushes the replay
 * and prints what the backend received; takes a screenshot where native graphics load.
 */
@RunWith(ExampleLauncher.Runner::class)
class ExampleLauncher {
    class Runner(testClass: Class<*>) :
        RobolectricTestRunner(testClass.also { if (nativeGraphics) System.setProperty("robolectric.graphicsMode", "NATIVE") })

    @Test
    fun run() {
        val dir = Files.createTempDirectory("example-backend")
        val backend = StandinBackend.start(ExampleActivity.API_KEY, dir)
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
            .putExtra(ExampleActivity.EXTRA_SERVER_URL, backend.url() + "/sessions/v2/track")
        val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
        idle(40)

        val screen = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val button = screen.children.first { it is Button }
        val at = IntArray(2).also { button.getLocationOnScreen(it) }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, action, at[0] + button.width / 2f, at[1] + button.height / 2f, 0))
        }
        idle(40)

        activity.sessionReplay.flush()
        val uploads = File(dir.toFile(), "uploads")
        var waited = 0
        while (uploads.list().isNullOrEmpty() && waited++ < 400) idle(1)
        val events =
            uploads.listFiles().orEmpty().flatMap { file ->
                JsonParser.parseString(file.readText()).asJsonObject["events"].asJsonArray.map { Pack().unpack(it.toString()) }
            }
        println("Example: tracked ${activity.amplitude.events.map { "${it.eventType} ${it.eventProperties}" }}")
        println("Example: the backend received ${uploads.list().orEmpty().size} upload(s) of ${events.size} events: " +
            events.groupingBy { e -> RREventType.entries.first { it.rawValue == e.type }.name }.eachCount())

        if (nativeGraphics) {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val png = File(System.getProperty("java.io.tmpdir"), "example-screenshot.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Example: screenshot (native graphics) written to $png")
        } else {
            println("Example: no screenshot, Robolectric has no native graphics library for this platform")
        }
        activity.sessionReplay.teardown()
        backend.stop()
    }

    private fun idle(steps: Int) =
        repeat(steps) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            Thread.sleep(40)
        }
}
