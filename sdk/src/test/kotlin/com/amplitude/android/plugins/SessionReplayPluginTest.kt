/*
 * Tests of the Session Replay plugin once it is added to a core Amplitude instance through the
 * base class. They check that adding the plugin links the replay client to the instance and that
 * teardown unlinks it. Changes to the analytics session and device ids reach the client, and
 * tracked events get the replay id property only while recording and only for the current session.
 * Further cases cover a custom session id, opt-out, a sample rate of zero and record-log level
 * filtering. Results are read back from the events stored or uploaded by the base class's backend.
 */
package com.amplitude.android.plugins

import android.widget.TextView
import com.amplitude.android.sessionreplay.ReplayTestBase
import com.amplitude.android.sessionreplay.SessionReplay.Companion.AMPLITUDE_SR_ID
import com.amplitude.android.sessionreplay.config.RecordLogLevel
import com.amplitude.android.sessionreplay.config.RecordLogOptions
import com.amplitude.core.events.BaseEvent
import com.amplitude.sessionreplay.transform.rrweb.RREventType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SessionReplayPluginTest : ReplayTestBase() {
    /**
     * The raw type value of a full snapshot, compared against each recorded event's type.
     */
    private val full = RREventType.FullSnapshot.rawValue

    @Test
    fun setupRecordsAndSignalsUntilTeardown() {
        val (amplitude, plugin) = plugin()
        // The instance exposes the very client the plugin created.
        assertSame(plugin.sessionReplayClient, amplitude.sessionReplay)
        activity { TextView(it).apply { text = "Hello" } }
        awaitEvent("full snapshot") { it.type == full }
        idleUntil("interface signal") { amplitude.signals.isNotEmpty() }

        // The base class also registered teardown as a closer, so it runs again after the test.
        plugin.teardown()
        assertNull(amplitude.sessionReplay)
        assertFalse(plugin.isRecording())
    }

    @Test
    fun followsTheAnalyticsIdsAndTagsEventsOfTheSameSession() {
        val (amplitude, plugin) = plugin()
        val activity = activity { TextView(it).apply { text = "Hello" } }
        awaitEvent("full snapshot") { it.type == full }
        amplitude.sessionId = 2000L
        amplitude.deviceId = "device-2"
        val sr = plugin.sessionReplayClient!!
        // The ids set on the analytics instance are on the client straight away, with no idling in
        // between.
        assertEquals(2000L, sr.sessionId)
        assertEquals("device-2", sr.deviceId)

        amplitude.track(BaseEvent("Opened"))
        // This event's session id differs from the current one, 2000, so it gets no replay
        // property at all.
        amplitude.track(BaseEvent("Late", sessionId = 1L))
        // The property is the device id and session id joined by a slash.
        assertEquals("device-2/2000", amplitude.events[0].eventProperties!![AMPLITUDE_SR_ID])
        assertNull(amplitude.events[1].eventProperties)

        // The new session gets its own block, starting with a full snapshot.
        idleUntil("full snapshot of the new session") {
            // Requesting layout on each poll gives the recorder a change to capture.
            activity.window.decorView.requestLayout()
            // blocks.list() is null while the folder does not exist, hence orEmpty.
            recorded().count { it.type == full } == 2 && blocks.list().orEmpty().any { it.contains("-2000-") }
        }
    }

    @Test
    fun customSessionIdWinsUntilCleared() {
        val (amplitude, plugin) = plugin()
        plugin.setCustomSessionId("checkout-7")
        amplitude.sessionId = 3000L
        amplitude.track(BaseEvent("Paid"))
        // The custom id replaces the session id in the property, even after the session id changed
        // to 3000.
        assertEquals("${amplitude.deviceId}/checkout-7", amplitude.events[0].eventProperties!![AMPLITUDE_SR_ID])

        plugin.setCustomSessionId(null)
        // Clearing it falls back to the analytics session id as a string.
        assertEquals("3000", plugin.sessionReplayClient!!.customSessionId)
    }

    @Test
    fun optOutAndSamplingStopRecording() {
        val (amplitude, plugin) = plugin()
        assertTrue(plugin.isRecording())
        plugin.optOut = true
        amplitude.track(BaseEvent("Hidden"))
        assertFalse(plugin.isRecording())
        // The event tracked while opted out has no replay property.
        assertNull(amplitude.events[0].eventProperties)

        // A sample rate of 0.0 leaves a second plugin not recording from the start.
        val (unsampled, quiet) = plugin(sampleRate = 0.0)
        assertFalse(quiet.isRecording())
        // a session id whose hash times 31 overflows is out of the sample all the same
        unsampled.sessionId = 954010175335L
        assertFalse(quiet.isRecording())
    }

    @Test
    fun recordLogKeepsLinesFromTheMinimumLevel() {
        val (_, plugin) = plugin(recordLogOptions = RecordLogOptions(minLevel = RecordLogLevel.INFO))
        plugin.recordLog(RecordLogLevel.DEBUG, "below the minimum")
        // The DEBUG line is below the INFO minimum and is dropped, while the WARN line is kept.
        plugin.recordLog(RecordLogLevel.WARN, "disk full")
        val log = awaitEvent("log line") { it.type == RREventType.Plugin.rawValue }.json
        // The level is written in lower case as a JSON string.
        assertTrue(log.contains("disk full") && log.contains("\"warn\""))
        // Exactly one plugin event exists, which confirms the DEBUG line left nothing behind.
        assertEquals(1, recorded().count { it.type == RREventType.Plugin.rawValue })
    }
}
