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
import com.amplitude.android.plugins.SessionReplayPlugin
import com.amplitude.android.sessionreplay.LogcatLogger
import com.amplitude.android.sessionreplay.compose.ampBlock
import com.amplitude.android.sessionreplay.compose.ampMask
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.core.Amplitude
import com.amplitude.core.Configuration
import com.amplitude.core.events.BaseEvent

/** A one-screen app that records itself with Session Replay, added to the analytics client as a plugin. */
class ExampleActivity : ComponentActivity() {
    lateinit var amplitude: Amplitude
    lateinit var sessionReplay: SessionReplayPlugin

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        amplitude = Amplitude(Configuration(API_KEY), LogcatLogger())
        sessionReplay =
            SessionReplayPlugin(
                this,
                sampleRate = 1.0,
                enableRemoteConfig = false,
                serverUrl = intent.getStringExtra(EXTRA_SERVER_URL),
                privacyConfig = PrivacyConfig(MaskLevel.MEDIUM),
            )
        amplitude.add(sessionReplay)

        setContentView(
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(context).apply { text = "Welcome back" })
                addView(EditText(context).apply { hint = "Your name" })
                addView(TextView(context).apply { text = "Card 4242 4242 4242 4242" }.also(SessionReplayPlugin::mask))
                addView(TextView(context).apply { text = "Private note" }.also(SessionReplayPlugin::block))
                addView(Button(context).apply { text = "Pay"; setOnClickListener { amplitude.track(BaseEvent("Pay Clicked")) } })
                addView(
                    ComposeView(context).apply {
                        setContent {
                            Column {
                                Text("Hello from Compose")
                                Text("IBAN DE00 1234", Modifier.ampMask())
                                Text("Blocked in Compose", Modifier.ampBlock())
                            }
                        }
                    },
                )
            },
        )
    }

    companion object {
        const val API_KEY = "example-api-key"
        const val EXTRA_SERVER_URL = "serverUrl"
    }
}
