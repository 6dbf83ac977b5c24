package com.amplitude.android.engagement

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import com.amplitude.core.events.BaseEvent
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import standin.backend.StandinBackend
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Guides and surveys as an app runs them, against the stand-in backend: the backend serves
 * test resource engagement/guides.json (one guide per form factor and block) and, when given,
 * an init_config.json; [start] creates the SDK over the rule's activity and boots a user.
 */
internal class EngagementTestSupport(
    private val compose: AndroidComposeTestRule<*, out ComponentActivity>? = null,
) : ExternalResource() {
    val dir: Path = Files.createTempDirectory("engagement")
    val backend: StandinBackend = StandinBackend.start(API_KEY, dir)
    /** Events the bundle tracked through the boot integration. */
    val events = CopyOnWriteArrayList<BaseEvent>()
    lateinit var engagement: AmplitudeEngagementImpl

    init {
        javaClass.getResourceAsStream("/engagement/guides.json")!!.use { Files.copy(it, dir.resolve("guides.json")) }
    }

    /**
     * The SDK as an app creates it with [options] on the backend, booted unless [boot] is false;
     * returns once the bundle holds the guides (of dir/guides.json).
     */
    fun start(initConfig: String? = null, options: AmplitudeInitOptions = AmplitudeInitOptions(), boot: Boolean = true): AmplitudeEngagement {
        initConfig?.let { Files.writeString(dir.resolve("init_config.json"), it) }
        val context = compose?.activity ?: org.robolectric.RuntimeEnvironment.getApplication()
        val instance = AmplitudeEngagement(context, API_KEY, options.apply { serverUrl = backend.url() })
        if (instance !is AmplitudeEngagementImpl) return instance
        engagement = instance
        if (!boot) return instance
        instance.boot(AmplitudeBootOptions("user-1", "device-1", arrayOf({ e: BaseEvent -> events += e })))
        waitUntil { js("window.engagement._.state.nudges.length") != "0" }
        return instance
    }

    /** Evaluates [expression] in the bundle on the JS thread; its JSON text. */
    fun js(expression: String): String = engagement.contextManager.evaluate("JSON.stringify($expression)").toString()

    /** Idles the main looper (and Compose, by hand) while the JS thread runs, until [condition]. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            compose?.mainClock?.advanceTimeBy(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    override fun after() {
        if (::engagement.isInitialized) {
            engagement.shutdown()
            shadowOf(Looper.getMainLooper()).idle()
            engagement.contextManager.destroy()
        }
        backend.stop()
        dir.toFile().deleteRecursively()
    }

    companion object {
        const val API_KEY = "test-api-key"
    }
}
