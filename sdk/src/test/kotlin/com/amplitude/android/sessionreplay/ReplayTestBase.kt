/*
 * Shared set-up for the Session Replay tests. Resources are added to a closer list as they are
 * created: the lazily started backend, replay clients and plugins. After each test that list is
 * run newest first. Recorded events are read from two places, the sequence block files in the
 * app's files folder and the upload files the backend writes under the temporary folder. They are
 * merged and sorted by sequence id. idleUntil is how every wait polls: it advances the main looper
 * and sleeps in turn, so background threads can run. Before each test, the view list of the
 * window-watching library is moved onto Robolectric's new window manager instance.
 */
package com.amplitude.android.sessionreplay

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import com.amplitude.android.plugins.SessionReplayPlugin
import com.amplitude.android.sessionreplay.config.RecordLogOptions
import com.amplitude.core.Amplitude
import com.amplitude.core.Configuration
import com.amplitude.sessionreplay.transform.rrweb.RREvent
import com.google.gson.Gson
import com.google.gson.JsonParser
import curtains.Curtains
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.backend.StandinBackend
import java.io.File
import java.time.Duration

/**
 * Shared set-up of the Session Replay tests: a replay client or the plugin on the test application,
 * an activity to record, the stand-in backend, and the events that were stored or uploaded.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ReplayTestBase {
    @get:Rule
    val tmp = TemporaryFolder()
    val app: Application = RuntimeEnvironment.getApplication()
    private val closers = mutableListOf<() -> Unit>()
    /**
     * Lazy, so a test that never uses the backend does not start it. Its stop is added as a closer
     * only on first access.
     */
    val backend: StandinBackend by lazy { StandinBackend.start(KEY, tmp.root.toPath()).also { closers += it::stop } }
    val blocks get() = File(app.filesDir, "amplitude-session-replay-replay-sequence")

    // Robolectric makes a new WindowManagerGlobal for every test, while the window spy of curtains
    // stays on the first one: hand the spy's view list on to the new instance.
    @Before
    fun moveWindowSpy() {
        // Reading rootViews first makes the library create its lazy spy, so the delegate field
        // read next holds a value.
        Curtains.rootViews
        val spy = Curtains::class.java.getDeclaredField("rootViewsSpy\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
        @Suppress("UNCHECKED_CAST")
        val spyList = spy.value!!.javaClass.getDeclaredField("delegatingViewList").apply { isAccessible = true }.get(spy.value) as ArrayList<View>
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val current = views.get(global) as ArrayList<View>
        // Compared by identity, so a global that already uses the spy list is left as it is.
        // Otherwise the spy list takes the current views and then becomes the global's list.
        if (current !== spyList) {
            spyList.clear()
            spyList.addAll(current)
            views.set(global, spyList)
        }
    }

    @After
    fun closeAll() = closers.asReversed().forEach { it() }

    /**
     * The sample rate of 1.0 records every session. Remote config is only turned on when a URL is
     * given, and uploads go to the backend's track path.
     */
    fun replay(
        apiKey: String = KEY,
        sessionId: Long = 1000L,
        remoteConfigUrl: String? = null,
        bandwidthLimitBytes: Int? = null,
        captureWebViews: Boolean = false,
    ) = SessionReplay(
        apiKey, app, "device-1", sessionId, sampleRate = 1.0,
        enableRemoteConfig = remoteConfigUrl != null,
        serverUrl = backend.url() + "/sessions/v2/track",
        bandwidthLimitBytes = bandwidthLimitBytes,
        captureWebViews = captureWebViews,
        remoteConfigUrl = remoteConfigUrl,
    ).also { closers += it::shutdown }

    /**
     * The plugin is added to a fresh instance, and teardown is registered so it runs even when a
     * test fails.
     */
    fun plugin(
        sampleRate: Double = 1.0,
        recordLogOptions: RecordLogOptions = RecordLogOptions(),
    ): Pair<Amplitude, SessionReplayPlugin> {
        val amplitude = Amplitude(Configuration(KEY), LogcatLogger())
        val plugin = SessionReplayPlugin(app, sampleRate, false, backend.url() + "/sessions/v2/track", recordLogOptions = recordLogOptions)
        amplitude.add(plugin)
        closers += plugin::teardown
        return amplitude to plugin
    }

    /** Starts an activity showing content from its creation on, as an app's onCreate does. */
    fun activity(content: (ComponentActivity) -> View): ComponentActivity =
        Robolectric.buildActivity(ComponentActivity::class.java).create().apply { get().setContentView(content(get())) }
            .start().postCreate(null).resume().visible().get()

    /** Runs the main looper in small steps, giving the replay's own threads time in between. */
    fun idleUntil(
        what: String,
        done: () -> Boolean,
    ) {
        // Each of the 400 rounds idles the looper for 25 ms of looper time and sleeps 40 ms of
        // real time, so a wait fails after at least 16 s of real time. done() is checked before
        // each round, so a condition already true returns without idling.
        repeat(400) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            Thread.sleep(40)
        }
        fail("Timed out waiting for $what")
    }

    /**
     * A missing folder gives no files. Every line of every block file is unpacked, and lines that
     * fail to unpack are dropped.
     */
    fun stored(): List<RREvent> = blocks.listFiles().orEmpty().flatMap { it.readLines() }.mapNotNull { unpack(it) }

    /**
     * This is the folder under the temporary root that the backend was started with.
     */
    fun uploads(): List<File> = File(tmp.root, "uploads").listFiles().orEmpty().toList()

    /**
     * Each upload is read as a JSON object with an "events" array. A file that fails to parse adds
     * no events.
     */
    fun uploaded(): List<RREvent> =
        uploads().flatMap { file ->
            runCatching { JsonParser.parseString(file.readText()).asJsonObject["events"].asJsonArray.mapNotNull { unpack(it.toString()) } }
                .getOrDefault(emptyList())
        }

    /** Every event the replay kept, uploaded or still stored, in recording order. */
    fun recorded(): List<RREvent> = (uploaded() + stored()).sortedBy { it.sequenceId }

    fun awaitEvent(
        what: String,
        match: (RREvent) -> Boolean,
    ): RREvent {
        idleUntil(what) { recorded().any(match) }
        // recorded() is read again after the wait, so the latest match is returned.
        return recorded().last(match)
    }

    fun logs(): List<String> = ShadowLog.getLogsForTag("Amplitude").map { it.msg }

    private fun unpack(line: String) = runCatching { Pack().unpack(line) }.getOrNull()

    /**
     * Looks a field up in the event's data, giving null when the data is not a map.
     */
    operator fun RREvent.get(field: String): Any? = (data as? Map<*, *>)?.get(field)

    /**
     * Any numeric source is narrowed to Int. A missing or non-numeric one gives null.
     */
    val RREvent.source: Int? get() = (this["source"] as? Number)?.toInt()

    val RREvent.json: String get() = Gson().toJson(data)

    companion object {
        const val KEY = "test-api-key"
    }
}
