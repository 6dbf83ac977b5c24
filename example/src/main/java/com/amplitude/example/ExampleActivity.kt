/*
 * Builds an analytics client with two plugins and one screen of views and Compose text. The
 * Session Replay plugin records every session, skips remote config and sends to the server URL
 * passed in the intent. The guides and surveys client uses the guides URL from the intent, and its
 * plugin is added once the user id is set. Some elements are marked for masking or blocking in
 * both views and Compose. A button cycles through the guides the backend lists.
 */
package com.amplitude.example

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import com.amplitude.android.engagement.AmplitudeEngagement
import com.amplitude.android.engagement.AmplitudeInitOptions
import com.amplitude.android.plugins.SessionReplayPlugin
import com.amplitude.android.sessionreplay.LogcatLogger
import com.amplitude.android.sessionreplay.compose.ampBlock
import com.amplitude.android.sessionreplay.compose.ampMask
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.core.Amplitude
import com.amplitude.core.Configuration
import com.amplitude.core.events.BaseEvent

/**
 * A one-screen app that records itself with Session Replay and shows guides and surveys, both added to the
 * analytics client as plugins.
 */
class ExampleActivity : ComponentActivity() {
    /**
     * These three are set in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var amplitude: Amplitude
    lateinit var sessionReplay: SessionReplayPlugin
    lateinit var engagement: AmplitudeEngagement
    /**
     * Keeps counting across clicks; the list size is applied only when a guide is picked.
     */
    private var nextGuide = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        amplitude = Amplitude(Configuration(API_KEY), LogcatLogger())
        // A sample rate of 1.0 records every session; a missing intent extra gives a null
        // serverUrl.
        sessionReplay =
            SessionReplayPlugin(
                this,
                sampleRate = 1.0,
                enableRemoteConfig = false,
                serverUrl = intent.getStringExtra(EXTRA_SERVER_URL),
                privacyConfig = PrivacyConfig(MaskLevel.MEDIUM),
            )
        amplitude.add(sessionReplay)
        // Guides and surveys from the backend, booted for the analytics client's user by its plugin
        engagement = AmplitudeEngagement(this, API_KEY, AmplitudeInitOptions(serverUrl = intent.getStringExtra(EXTRA_GUIDES_URL)))
        // Set before the engagement plugin is added, so the client already has a user when the
        // plugin attaches.
        amplitude.userId = "example-user"
        amplitude.add(engagement.getPlugin())

        setContentView(
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(context).apply { text = "Welcome back" })
                addView(EditText(context).apply { hint = "Your name" })
                // Masked and blocked views are marked through static plugin calls on the created
                // view, not through the layout.
                addView(TextView(context).apply { text = "Card 4242 4242 4242 4242" }.also(SessionReplayPlugin::mask))
                addView(TextView(context).apply { text = "Private note" }.also(SessionReplayPlugin::block))
                // The click tracks Pay Clicked on the same client that carries the replay plugin.
                addView(Button(context).apply { text = "Pay"; tag = "pay"; setOnClickListener { amplitude.track(BaseEvent("Pay Clicked")) } })
                addView(Button(context).apply { text = "Show next guide"; setOnClickListener { showNextGuide() } })
                addView(
                    ComposeView(context).apply {
                        setContent {
                            Column {
                                Text("Hello from Compose")
                                // The Compose modifiers mark masking and blocking in the same way
                                // the plugin calls do for views.
                                Text("IBAN DE00 1234", Modifier.ampMask())
                                Text("Blocked in Compose", Modifier.ampBlock())
                            }
                        }
                    },
                )
            },
        )
    }

    /** Shows the guides and surveys the backend serves, one after the other. */
    private fun showNextGuide() {
        val guides = engagement.list()
        // Picks guides by the counter modulo the list size, so with 3 guides the clicks show
        // indices 0, 1, 2, 0; with an empty list nothing is shown and the counter stays put.
        if (guides.isNotEmpty()) engagement.show(guides[nextGuide++ % guides.size].id.toString())
    }

    companion object {
        /**
         * The launcher reads these same constants to start the backend and fill the intent extras.
         */
        const val API_KEY = "example-api-key"
        const val EXTRA_SERVER_URL = "serverUrl"
        const val EXTRA_GUIDES_URL = "guidesUrl"
    }
}
