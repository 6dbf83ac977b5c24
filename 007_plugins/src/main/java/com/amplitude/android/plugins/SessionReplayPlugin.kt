package com.amplitude.android.plugins

import android.view.View
import com.amplitude.android.AutocaptureOption
import com.amplitude.android.sessionreplay.SessionReplay
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.android.sessionreplay.config.RecordLogLevel
import com.amplitude.android.sessionreplay.config.RecordLogOptions
import com.amplitude.android.signals.UiChangeSignal
import com.amplitude.core.Amplitude
import com.amplitude.core.events.BaseEvent
import com.amplitude.core.platform.EventPlugin
import com.amplitude.core.platform.Plugin
import com.amplitude.core.platform.SignalProvider
import java.util.Date

/**
 * Session Replay is a feature that allows you to replay sessions as videos for your users' sessions.
 * This is the main class for the Session Replay plugin that allows you to configure, start, and stop session replay
 * recordings.
 *
 * @property sampleRate The sample rate of the session replay recordings
 * @property enableRemoteConfig: Whether to enable remote config for session replay
 * @property serverUrl The server URL for the session replay recordings
 * @property bandwidthLimitBytes The bandwidth limit in bytes for the session replay recordings
 * @property storageLimitMB The storage limit in megabytes for the session replay recordings
 * @property privacyConfig The initial privacy configuration for the session replay
 * @property autoStart Whether to start the session replay when it's initialized
 * @property recordLogOptions The options for recorded log messages
 */
class SessionReplayPlugin(
    private var sampleRate: Number = 0.0,
    private var enableRemoteConfig: Boolean = true,
    private val serverUrl: String? = null,
    private val bandwidthLimitBytes: Int? = null,
    private val storageLimitMB: Int? = null,
    private val privacyConfig: PrivacyConfig = PrivacyConfig(),
    private val autoStart: Boolean = true,
    private val recordLogOptions: RecordLogOptions = RecordLogOptions(),
) : EventPlugin,
    SignalProvider {
    override val type: Plugin.Type = Plugin.Type.Enrichment

    internal lateinit var sessionReplay: SessionReplay

    override lateinit var amplitude: Amplitude

    override var active: Boolean = false

    var customSessionId: String? = null
        set(value) {
            field = value
            // A value set before setup is only stored here, and setup applies it once the replay
            // object exists.
            if (!::sessionReplay.isInitialized) {
                return
            }
            if (value != null) {
                sessionReplay.setCustomSessionId(value)
            } else {
                // clear custom session id
                sessionReplay.setSessionAndDeviceId(
                    (amplitude as com.amplitude.android.Amplitude).sessionId,
                )
            }
        }

    /**
     * This and the other members that use sessionReplay directly throw
     * UninitializedPropertyAccessException if called before setup.
     */
    fun setPrivacyConfig(newConfig: PrivacyConfig) {
        sessionReplay.privacyConfig = newConfig
    }

    fun getPrivacyConfig(): PrivacyConfig {
        return sessionReplay.privacyConfig
    }

    val deviceId: String
        get() = sessionReplay.deviceId

    val sessionId: Long
        get() = sessionReplay.sessionId

    override fun setup(amplitude: Amplitude) {
        super.setup(amplitude)

        val androidAmplitude = amplitude as com.amplitude.android.Amplitude
        val androidConfig = androidAmplitude.configuration as com.amplitude.android.Configuration
        val apiKey = androidConfig.apiKey
        val context = androidConfig.context
        // A missing device id is replaced by a fixed fallback string, and the change handlers use
        // the same one.
        val deviceId = androidAmplitude.deviceId ?: "unknown-device-id"
        val sessionId = androidAmplitude.sessionId
        val optOut = androidConfig.optOut
        val logger = androidAmplitude.logger
        val serverZone = androidConfig.serverZone
        // UI change signals are only emitted when frustration interactions are captured
        val frustrationInteractionsCallback: (() -> Unit)? =
            if(AutocaptureOption.FRUSTRATION_INTERACTIONS in androidConfig.autocapture)
                { -> emitUiChangeSignal() } else null

        sessionReplay =
            SessionReplay(
                apiKey,
                context,
                deviceId,
                sessionId,
                optOut,
                sampleRate,
                logger,
                enableRemoteConfig,
                serverZone,
                serverUrl,
                bandwidthLimitBytes,
                storageLimitMB,
                privacyConfig,
                "plugin-session-replay-android/1.0.0-alpha.2",
                false,
                frustrationInteractionsCallback,
                recordLogOptions,
            )
        // A custom session id set before setup is applied here, before any recording starts.
        customSessionId?.let {
            sessionReplay.setCustomSessionId(it)
        }

        // With autoStart off, recording begins only after an explicit start().
        if (autoStart) {
            sessionReplay.start()
        }

        amplitude.isBuilt.invokeOnCompletion {
            amplitude.logger.debug(
                "SessionReplayPlugin Amplitude.isBuilt deviceId=${amplitude.deviceId} " +
                        "sessionId=${amplitude.sessionId}"
            )
            // The identity is applied again once the client is built, because the ids read during
            // setup may not be final yet. The SDK session id is passed only when no custom session
            // id is set.
            sessionReplay.setSessionAndDeviceId(
                if (customSessionId == null) androidAmplitude.sessionId else null,
                androidAmplitude.deviceId ?: "unknown-device-id",
            )
        }

        activate()
    }

    private fun emitUiChangeSignal() {
        // No signal is emitted until the replay is recording and the client exists and has
        // finished building.
        if (isRecording() && ::amplitude.isInitialized && amplitude.isBuilt.isCompleted) {
            emitSignal(this, UiChangeSignal(Date()))
        }
    }

    override fun onSessionIdChanged(sessionId: Long) {
        // Id changes that arrive before setup are dropped, and setup reads the current ids itself.
        if (!::sessionReplay.isInitialized) {
            return
        }
        // A custom session id takes precedence, so session id changes from the SDK are not
        // forwarded while it is set.
        if (customSessionId != null) {
            // ignore session id changes if custom session id is set
            amplitude.logger.debug(
                "SessionReplayPlugin ignoring onSessionIdChanged sessionId=$sessionId, custom session id is set"
            )
            return
        }
        amplitude.logger.debug("SessionReplayPlugin onSessionIdChanged sessionId=$sessionId")
        sessionReplay.setSessionAndDeviceId(sessionId)
    }

    override fun onDeviceIdChanged(deviceId: String?) {
        if (!::sessionReplay.isInitialized) {
            return
        }
        amplitude.logger.debug("SessionReplayPlugin onDeviceIdChanged deviceId=$deviceId")
        sessionReplay.setSessionAndDeviceId(deviceId = deviceId ?: "unknown-device-id")
    }

    override fun execute(event: BaseEvent): BaseEvent {
        val sameSessionId =
            if (customSessionId == null) {
                sessionReplay.sessionId == event.sessionId
            } else {
                true
            }
        // With a custom session id the session comparison is skipped, so only the device id must
        // match. Events from another session or device pass through unchanged.
        if (sameSessionId && sessionReplay.deviceId == event.deviceId) {
            // A null property map counts as empty. On a key clash the replay property wins,
            // because the right side of a map plus overrides. For example, {a=1} plus {a=2, b=3}
            // gives {a=2, b=3} as a new mutable map.
            event.eventProperties =
                ((event.eventProperties ?: mutableMapOf()) + sessionReplay.getSessionReplayProperties()).toMutableMap()
        }
        return event
    }

    /**
     * Set the server URL for the session replay recordings.
     *
     * @param serverUrl The server URL for the session replay recordings
     */
    fun setServerUrl(serverUrl: String) {
        sessionReplay.setServerUrl(serverUrl)
    }

    /**
     * Start the session replay recording
     */
    fun start() {
        sessionReplay.start()
    }

    /**
     * Stop the session replay recording
     */
    fun stop() {
        sessionReplay.stop()
    }

    /**
     * Returns true if the session replay is recording
     */
    fun isRecording(): Boolean {
        // Returns false before setup instead of touching the uninitialized property.
        return if (!::sessionReplay.isInitialized) {
            false
        } else {
            sessionReplay.shouldRecord()
        }
    }

    /**
     * Flush the session replay events
     */
    override fun flush() {
        sessionReplay.flush()
    }

    /**
     * Shutdown the session replay plugin
     */
    override fun teardown() {
        this.deactivate()
        sessionReplay.shutdown()
    }

    /**
     * Record a log message
     *
     * @param level The level of the log message
     * @param message The message to record
     * @param timestamp The timestamp of the log message
     */
    fun recordLog(
        level: RecordLogLevel,
        message: String?,
        timestamp: Long = System.currentTimeMillis(),
    ) {
        sessionReplay.recordLog(level, message, timestamp)
    }

    companion object {
        /**
         * Mask a view. This means that the view will be visible in the recording, but its content will be masked.
         *
         * @param view The view to mask
         */
        fun mask(view: View) {
            SessionReplay.mask(view)
        }

        /**
         * Unmask a view. This means that the view will be visible in the recording and its content will be visible.
         *
         * @param view The view to unmask
         */
        fun unmask(view: View) {
            SessionReplay.unmask(view)
        }

        /**
         * Block a view. This means that the view will not be visible in the recording.
         *
         * @param view The view to block
         */
        fun block(view: View) {
            SessionReplay.block(view)
        }
    }
}
