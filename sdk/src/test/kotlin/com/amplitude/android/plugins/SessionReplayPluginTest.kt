package com.amplitude.android.plugins

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.amplitude.android.sessionreplay.LogcatLogger
import com.amplitude.android.sessionreplay.Pack
import com.amplitude.core.Amplitude
import com.amplitude.core.Configuration
import com.amplitude.sessionreplay.transform.rrweb.RREventType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SessionReplayPluginTest {
    @Test
    fun recordsAnActivityIntoStorage() {
        val app = RuntimeEnvironment.getApplication()
        val amplitude = Amplitude(Configuration("api-key"), LogcatLogger())
        amplitude.add(SessionReplayPlugin(app, sampleRate = 1.0, enableRemoteConfig = false))

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContentView(
            LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(activity).apply { text = "Hello" })
                addView(EditText(activity))
                addView(Button(activity).apply { text = "OK" })
            },
        )

        // Capture runs on the main looper (debounced), processing and storage on their own threads.
        val blocks = File(app.filesDir, "amplitude-session-replay-replay-sequence")
        var types = emptyList<Int>()
        val deadline = System.currentTimeMillis() + 10_000
        while (types.size < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(50)
            types = blocks.listFiles().orEmpty().flatMap { it.readLines() }
                .mapNotNull { runCatching { Pack().unpack(it).type }.getOrNull() }
        }
        assertEquals(listOf(RREventType.Meta.rawValue, RREventType.FullSnapshot.rawValue), types.take(2))
        // The stored change reached the analytics side as an interface-change signal.
        assertTrue(amplitude.signals.isNotEmpty())
    }
}
