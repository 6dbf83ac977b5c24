/*
 * Connects a Session Replay client to an Amplitude analytics pipeline as an enrichment plugin. It
 * builds and starts the client during setup, passes identity, session and opt-out changes on to
 * it, and adds replay properties to matching events. The Amplitude setup entry point runs the
 * generic AnalyticsClient one inside it, and a flag makes that nested call only record the client
 * and logger, so initialization happens once. All mutable state is guarded by one lock. A
 * generation counter, bumped by Amplitude setup and by teardown, lets interface-change callbacks
 * from a replaced client be dropped. A plugin built around an existing client only enriches events
 * and never drives that client's lifecycle, identity or opt-out.
 */
package com.amplitude.android.plugins

import android.content.Context
import android.view.View
import com.amplitude.android.sessionreplay.SessionReplay
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.android.sessionreplay.config.RecordLogLevel
import com.amplitude.android.sessionreplay.config.RecordLogOptions
import com.amplitude.common.Logger
import com.amplitude.core.Amplitude
import com.amplitude.core.AmplitudeContext
import com.amplitude.core.AnalyticsClient
import com.amplitude.core.AnalyticsIdentity
import com.amplitude.core.ServerZone
import com.amplitude.core.events.BaseEvent
import com.amplitude.core.platform.EventPlugin
import com.amplitude.core.platform.InterfaceChangeSignal
import com.amplitude.core.platform.InterfaceSignalProvider
import com.amplitude.core.platform.Plugin

/**
 * Session Replay plugin for the Android Amplitude SDK.
 *
 * Create an instance and register it with the Amplitude SDK:
 * ```
 * val sessionReplay = SessionReplayPlugin(context)
 *
 * amplitude.add(sessionReplay)
 * ```
 */
class SessionReplayPlugin
    /**
     * Only stores settings; each field is copied in the init block, and context is null only
     * through the wrapping constructor.
     */
    private constructor(
        sampleRate: Number = 0.0,
        enableRemoteConfig: Boolean = true,
        serverUrl: String? = null,
        bandwidthLimitBytes: Int? = null,
        storageLimitMB: Int? = null,
        privacyConfig: PrivacyConfig = PrivacyConfig(),
        autoStart: Boolean = true,
        recordLogOptions: RecordLogOptions = RecordLogOptions(),
        captureWebViews: Boolean = false,
        context: Context?,
    ) : EventPlugin, InterfaceSignalProvider {
        private var sampleRate: Number
        private var enableRemoteConfig: Boolean
        private val serverUrl: String?
        private val bandwidthLimitBytes: Int?
        private val storageLimitMB: Int?
        private val privacyConfig: PrivacyConfig
        private val autoStart: Boolean
        private val recordLogOptions: RecordLogOptions
        private val captureWebViews: Boolean
        // Application context used to build the client; when null, an owning plugin's setup
        // returns before creating a client and the plugin stays inactive.
        private val context: Context?

        init {
            this.sampleRate = sampleRate
            this.enableRemoteConfig = enableRemoteConfig
            this.serverUrl = serverUrl
            this.bandwidthLimitBytes = bandwidthLimitBytes
            this.storageLimitMB = storageLimitMB
            this.privacyConfig = privacyConfig
            this.autoStart = autoStart
            this.recordLogOptions = recordLogOptions
            this.captureWebViews = captureWebViews
            this.context = context
        }

        // Public entry point; it stores context.applicationContext rather than the passed context,
        // so the caller's own context object is not kept.
        @JvmOverloads
        constructor(
            context: Context,
            sampleRate: Number = 0.0,
            enableRemoteConfig: Boolean = true,
            serverUrl: String? = null,
            bandwidthLimitBytes: Int? = null,
            storageLimitMB: Int? = null,
            privacyConfig: PrivacyConfig = PrivacyConfig(),
            autoStart: Boolean = true,
            recordLogOptions: RecordLogOptions = RecordLogOptions(),
            captureWebViews: Boolean = false,
        ) : this(
            sampleRate,
            enableRemoteConfig,
            serverUrl,
            bandwidthLimitBytes,
            storageLimitMB,
            privacyConfig,
            autoStart,
            recordLogOptions,
            captureWebViews,
            context.applicationContext,
        )

        override lateinit var amplitude: Amplitude
        override val type: Plugin.Type = Plugin.Type.Enrichment
        override val name: String = PLUGIN_NAME

        /**
         * Wraps a Session Replay client owned by the caller; this plugin neither creates,
         * starts nor shuts it down.
         */
        internal constructor(sessionReplay: SessionReplay) : this(context = null) {
            // Set before any setup, so both setup paths take the non-owning branch and only
            // activate around this client.
            this.sessionReplay = sessionReplay
            this.ownsSessionReplay = false
        }

        // Guards all mutable plugin state and the active flag; calls the plugin makes on the
        // client also happen while holding it.
        private val lifecycleLock = Any()
        // Incremented by setup(Amplitude) and by teardown. A callback built with an older value
        // finds a mismatch in emitInterfaceChangeSignal and emits nothing. Example: setup makes it
        // 1 and teardown makes it 2, so the first client's callback, holding 1, is ignored.
        private var lifecycleGeneration: Long = 0L
        // Set only by setup(AnalyticsClient, ...). When non-null it is the first source for device
        // ID, session ID and opt-out; setup(Amplitude) clears it so Amplitude is read instead.
        private var analyticsClient: AnalyticsClient? = null
        private var hostLogger: Logger? = null

        /**
         * Thread-safe access to the pipeline-active flag.
         */
        override var active: Boolean = false
            get() = synchronized(lifecycleLock) { field }
            set(value) {
                synchronized(lifecycleLock) {
                    field = value
                }
            }

        private var sessionReplay: SessionReplay? = null
        // False only for the wrapping constructor. Then start, stop, flush, opt-out, custom
        // session ID and identity callbacks do nothing, and teardown does not shut the client
        // down.
        private var ownsSessionReplay = true
        // True only while setup(Amplitude) runs its super call, so the nested
        // setup(AnalyticsClient, ...) stores the client and logger and then returns.
        private var androidSetupInProgress = false
        // Set true only on the Amplitude path, once the client has a signal callback; read by
        // isProviding and emitInterfaceChangeSignal.
        private var providesInterfaceSignals = false
        // Custom session ID requested by the caller. It survives client recreation, is applied
        // right after creation in both setup paths, and is compared with the client's value to
        // tell it apart from a numeric Amplitude session ID.
        private var customSessionId: String? = null

        /**
         * Override of the core-tracked SDK opt-out, or null when no explicit override was set.
         * Only active before [setup] and consumed on construction.
         */
        private var optOutOverride: Boolean? = null

        /**
         * `true` while the plugin is active, provides interface signals and the replay is recording.
         */
        override val isProviding: Boolean
            get() =
                synchronized(lifecycleLock) {
                    // False when there is no client or shouldRecord() returns false, even if the
                    // plugin is active with signals on.
                    active && providesInterfaceSignals && sessionReplay?.shouldRecord() == true
                }

        /**
         * The underlying Session Replay client, or null before it has been created.
         */
        val sessionReplayClient: SessionReplay?
            get() =
                synchronized(lifecycleLock) {
                    sessionReplay
                }

        override fun setup(
            client: AnalyticsClient,
            context: AmplitudeContext,
        ) {
            synchronized(lifecycleLock) {
                // A second setup while active is ignored, so the client is never built twice.
                if (active) {
                    return
                }

                // Stored even on the nested Android call; setup(Amplitude) later clears
                // analyticsClient but keeps this logger for logDebug and teardown.
                analyticsClient = client
                hostLogger = context.logger

                if (androidSetupInProgress) {
                    // Android's Plugin.setup(Amplitude) already arrives through this
                    // AnalyticsClient callback. Let that canonical setup own the generation.
                    return
                }
                // This path gives the client no generation, so it never emits interface signals.
                providesInterfaceSignals = false

                if (!ownsSessionReplay) {
                    activate()
                    return
                }

                // An owning plugin without a context returns here without calling activate().
                val appContext = this.context ?: return
                // Identity is read from the AnalyticsClient stored above; opt-out is a pending
                // optOut override, else the client's flag, else false.
                val sr =
                    initializeSessionReplay(
                        apiKey = context.apiKey,
                        appContext = appContext,
                        deviceId = resolveDeviceId(),
                        sessionId = resolveSessionId(),
                        optOut = resolveOptOut(configOptOut = false),
                        logger = context.logger,
                        serverZone = context.serverZone,
                        interfaceSignalGeneration = null,
                    )
                // Set before start() is called, so the client has the custom ID from its first
                // start.
                customSessionId?.let { sr.customSessionId = it }
                if (autoStart) {
                    sr.start()
                }
                // activate() runs last; identity callbacks and execute all check active, so they
                // ignore the plugin until the client exists.
                activate()
            }
        }

        override fun setup(amplitude: Amplitude) {
            synchronized(lifecycleLock) {
                if (active) {
                    return
                }

                // Mark the Android setup so the nested setup(AnalyticsClient, AmplitudeContext)
                // callback leaves initialization to this method.
                androidSetupInProgress = true
                try {
                    // The base setup triggers setup(AnalyticsClient, AmplitudeContext). The
                    // finally block clears the flag even if that throws, so a later setup is not
                    // silently skipped.
                    super<EventPlugin>.setup(amplitude)
                } finally {
                    androidSetupInProgress = false
                }

                // This path resolves its metadata from Amplitude rather than an AnalyticsClient.
                analyticsClient = null

                if (!ownsSessionReplay) {
                    providesInterfaceSignals = false
                    activate()
                    return
                }

                val appContext = this.context ?: return
                // New generation for this client; the interface callback captures it.
                val setupGeneration = ++lifecycleGeneration
                val sr =
                    initializeSessionReplay(
                        apiKey = amplitude.configuration.apiKey,
                        appContext = appContext,
                        deviceId = resolveDeviceId(),
                        sessionId = resolveSessionId(),
                        optOut = resolveOptOut(amplitude.configuration.optOut),
                        logger = amplitude.logger,
                        serverZone = amplitude.configuration.serverZone,
                        interfaceSignalGeneration = setupGeneration,
                    )
                customSessionId?.let { sr.customSessionId = it }
                if (autoStart) {
                    sr.start()
                }
                // Only this path turns on interface signals, and it does so before activate().
                providesInterfaceSignals = true
                activate()
                // Reconcile the identity after Amplitude.build() completes in case initial
                // user/device setup arrived after plugin setup. Guard the update so a teardown
                // or a new owned client cannot receive stale identity data.
                amplitude.isBuilt.invokeOnCompletion {
                    // The handler runs after setup has returned, so it takes the lock again.
                    // Comparing by reference catches a teardown followed by a new setup, because
                    // sessionReplay would then hold a different object.
                    synchronized(lifecycleLock) {
                        if (!active || sessionReplay !== sr) {
                            return@invokeOnCompletion
                        }
                        val deviceId = resolveDeviceId()
                        val sessionId = resolveSessionId()
                        logDebug(
                            "SessionReplayPlugin Amplitude.isBuilt deviceId=$deviceId sessionId=$sessionId",
                        )
                        // The session ID is passed only when no custom ID is in force; otherwise
                        // null keeps the replay's session and only the device ID is reconciled.
                        applySessionAndDeviceId(
                            sessionId = sessionId.takeIf { currentCustomSessionId(sr) == null },
                            deviceId = deviceId,
                        )
                    }
                }
            }
        }

        // Builds the client and stores it in sessionReplay; callers hold lifecycleLock. A null
        // generation means no interface-change callback is registered.
        private fun initializeSessionReplay(
            apiKey: String,
            appContext: Context,
            deviceId: String?,
            sessionId: Long,
            optOut: Boolean,
            logger: Logger,
            serverZone: ServerZone,
            interfaceSignalGeneration: Long?,
        ): SessionReplay {
            // The lambda keeps only the generation number, so a stale client's callback is
            // filtered when it fires.
            val onInterfaceChange: (() -> Unit)? =
                interfaceSignalGeneration?.let { generation -> { emitInterfaceChangeSignal(generation) } }
            return SessionReplay(
                apiKey,
                appContext,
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
                "plugin-session-replay-android/0.30.0",
                false,
                onInterfaceChange,
                recordLogOptions,
                captureWebViews,
            ).also {
                sessionReplay = it
                // The override (if any) has been applied in construction.
                optOutOverride = null
            }
        }

        override fun onDeviceIdChanged(deviceId: String?) {
            synchronized(lifecycleLock) {
                // Pipeline identity callbacks are ignored while inactive or when wrapping a
                // caller's client.
                if (!active || !ownsSessionReplay) return
                applyDeviceId(deviceId)
            }
        }

        override fun onIdentityChanged(identity: AnalyticsIdentity) {
            synchronized(lifecycleLock) {
                if (!active || !ownsSessionReplay) return
                applyDeviceId(identity.deviceId)
            }
        }

        override fun onSessionIdChanged(sessionId: Long) {
            synchronized(lifecycleLock) {
                if (!active || !ownsSessionReplay) return
                val sr = sessionReplay ?: return
                // A custom ID owns the replay session, so Amplitude session changes are not passed
                // on. Example: with custom 'checkout-7' set, a move to Amplitude session 99 leaves
                // the replay on 'checkout-7'.
                if (currentCustomSessionId(sr) != null) {
                    logDebug("SessionReplayPlugin ignoring onSessionIdChanged sessionId=$sessionId, custom session id is set")
                    return
                }
                // Equal IDs skip the call, so the client is not updated with its own session.
                if (sr.sessionId == sessionId) return
                logDebug("SessionReplayPlugin onSessionIdChanged sessionId=$sessionId")
                // Only the session ID changed; the device ID is left as is.
                sr.setSessionAndDeviceId(sessionId)
            }
        }

        override fun onOptOutChanged(optOut: Boolean) {
            synchronized(lifecycleLock) {
                if (!active || !ownsSessionReplay) return
                val sr = sessionReplay ?: return
                // Avoid redundant writes.
                if (sr.optOut != optOut) {
                    sr.optOut = optOut
                }
            }
        }

        override fun onReset() {
            synchronized(lifecycleLock) {
                if (!active || !ownsSessionReplay) return
                logDebug("SessionReplayPlugin onReset")
                val sr = sessionReplay ?: return
                // After a reset both IDs are read again from the pipeline; the session ID is
                // dropped when a custom ID is active, as in the isBuilt handler.
                applySessionAndDeviceId(
                    sessionId = resolveSessionId().takeIf { currentCustomSessionId(sr) == null },
                    deviceId = resolveDeviceId(),
                )
            }
        }

        /**
         * Adds the replay properties to events whose session and device IDs match the replay.
         */
        override fun execute(event: BaseEvent): BaseEvent {
            synchronized(lifecycleLock) {
                if (!active) return event
                val sr = sessionReplay ?: return event
                val customSessionId = sr.customSessionId
                val deviceId = sr.deviceId
                val properties = sr.sessionReplayProperties
                // Events pass unchanged unless the replay properties carry a string Session Replay
                // ID.
                val replayId = properties[SESSION_REPLAY_ID_PROPERTY] as? String ?: return event
                // The ID must equal deviceId/customSessionId of the current client, so properties
                // built for another identity are not added. Example: device 'd1' with custom ID
                // '42' requires 'd1/42'.
                if (replayId != "$deviceId/$customSessionId") {
                    return event
                }

                // The session check is waived when the ID is non-numeric or is the one this owning
                // plugin set; otherwise the numeric ID must equal event.sessionId. Example: replay
                // ID '42' with no configured custom ID stamps an event with sessionId 42 and skips
                // one with 43.
                val usesConfiguredCustomSessionId =
                    (ownsSessionReplay && this.customSessionId == customSessionId) ||
                        customSessionId.toLongOrNull() == null
                if (!(usesConfiguredCustomSessionId || customSessionId.toLongOrNull() == event.sessionId)) {
                    return event
                }
                if (deviceId != event.deviceId) {
                    return event
                }

                // Replay properties are added after the event's own, so they win on key clashes; a
                // new mutable map replaces the event's map.
                val eventProperties = event.eventProperties ?: mutableMapOf()
                event.eventProperties = (eventProperties + properties).toMutableMap()
                return event
            }
        }

        val deviceId: String?
            get() =
                synchronized(lifecycleLock) {
                    sessionReplay?.deviceId
                }

        val sessionId: Long
            get() =
                synchronized(lifecycleLock) {
                    // -1 when no client exists, the same fallback resolveSessionId uses.
                    sessionReplay?.sessionId ?: -1L
                }

        fun getCustomSessionId(): String? =
            synchronized(lifecycleLock) {
                // Uses the client's value as filtered by currentCustomSessionId, falling back to
                // the stored request when there is no client or the filter gives null.
                sessionReplay?.let { currentCustomSessionId(it) } ?: customSessionId
            }

        fun setCustomSessionId(customSessionId: String?) {
            synchronized(lifecycleLock) {
                // With a wrapped client the request is neither stored nor applied.
                if (!ownsSessionReplay) return
                this.customSessionId = customSessionId
                // Before setup the value is only stored, and it is applied when the client is
                // created.
                val sr = sessionReplay ?: return
                if (customSessionId != null) {
                    sr.customSessionId = customSessionId
                } else {
                    // Reverting to Amplitude's sessionId; the deviceId is unchanged, so pass null to keep it.
                    sr.setSessionAndDeviceId(resolveSessionId())
                }
            }
        }

        fun setServerUrl(serverUrl: String) {
            synchronized(lifecycleLock) {
                // Applies even to a wrapped client; with no client yet the value is not kept.
                sessionReplay?.serverUrl = serverUrl
            }
        }

        fun setPrivacyConfig(newConfig: PrivacyConfig) {
            synchronized(lifecycleLock) {
                sessionReplay?.privacyConfig = newConfig
            }
        }

        fun getPrivacyConfig(): PrivacyConfig =
            synchronized(lifecycleLock) {
                // Falls back to the constructor's config only while no client exists.
                sessionReplay?.privacyConfig ?: privacyConfig
            }

        var optOut: Boolean
            get() =
                synchronized(lifecycleLock) {
                    // The client's value first, then a pending override, then false.
                    sessionReplay?.optOut ?: optOutOverride ?: false
                }
            set(value) {
                synchronized(lifecycleLock) {
                    if (!ownsSessionReplay) return
                    val sr = sessionReplay
                    // Without a client the value waits in optOutOverride, which resolveOptOut
                    // reads first when the client is built.
                    if (sr == null) {
                        optOutOverride = value
                    } else {
                        sr.optOut = value
                    }
                }
            }

        fun start() {
            synchronized(lifecycleLock) {
                if (!ownsSessionReplay) return
                sessionReplay?.start()
            }
        }

        fun stop() {
            synchronized(lifecycleLock) {
                if (!ownsSessionReplay) return
                sessionReplay?.stop()
            }
        }

        override fun flush() {
            synchronized(lifecycleLock) {
                if (!ownsSessionReplay) return
                sessionReplay?.flush()
            }
        }

        fun isRecording(): Boolean =
            synchronized(lifecycleLock) {
                // False when no client exists.
                sessionReplay?.shouldRecord() ?: false
            }

        override fun teardown() {
            // State is cleared under the lock, but shutdown() runs after the lock is released, so
            // other plugin calls are not held while the client shuts down.
            val (sessionReplayToShutdown, logger) =
                synchronized(lifecycleLock) {
                    deactivate()
                    // Invalidates the interface callback of the current client, which captured the
                    // old generation.
                    lifecycleGeneration++
                    providesInterfaceSignals = false
                    val sessionReplayToShutdown = if (ownsSessionReplay) sessionReplay else null
                    val logger = hostLogger
                    // A wrapped client stays attached so a later setup can activate around it
                    // again; only an owned client is dropped and shut down.
                    if (ownsSessionReplay) {
                        sessionReplay = null
                    }
                    analyticsClient = null
                    hostLogger = null
                    // Cleared so the next setup(AnalyticsClient, ...) is not skipped if teardown
                    // happened during Android setup.
                    androidSetupInProgress = false
                    sessionReplayToShutdown to logger
                }
            try {
                sessionReplayToShutdown?.shutdown()
            } catch (throwable: Throwable) {
                // Shutdown errors are logged rather than rethrown, using the logger captured
                // before it was cleared.
                try {
                    logger?.error("SessionReplayPlugin shutdown failed: $throwable")
                } catch (_: Throwable) {
                    // Logging failures are ignored so teardown cannot fail.
                }
            }
        }

        fun recordLog(
            level: RecordLogLevel,
            message: String?,
            timestamp: Long = System.currentTimeMillis(),
        ) {
            synchronized(lifecycleLock) {
                // Does nothing before setup or after an owned client is torn down.
                sessionReplay?.recordLog(level, message, timestamp)
            }
        }

        private fun emitInterfaceChangeSignal(
            setupGeneration: Long,
            timestampMillis: Long = System.currentTimeMillis(),
        ) {
            synchronized(lifecycleLock) {
                // Drops signals from a client of an earlier generation, from an inactive plugin,
                // or when signals are off; otherwise emits only while recording.
                if (setupGeneration != lifecycleGeneration || !active || !providesInterfaceSignals) return
                if (sessionReplay?.shouldRecord() == true) {
                    emitSignal(this, SessionReplayInterfaceChangeSignal(timestampMillis))
                }
            }
        }

        private fun applySessionAndDeviceId(
            sessionId: Long?,
            deviceId: String?,
        ) {
            // Callers hold lifecycleLock. Example with the client at session 10, device 'a': (10,
            // 'b') calls setSessionAndDeviceId(null, 'b'); (11, null) sets session 11 and then
            // clears the device ID; (10, 'a') does nothing.
            val sr = sessionReplay ?: return
            val nextSessionId =
                sessionId?.takeIf { it != sr.sessionId }
            val hasDeviceChange = deviceId != sr.deviceId
            if (nextSessionId == null && !hasDeviceChange) {
                return
            }

            // Here null means clearing the device, so it is assigned directly after any session
            // change instead of being passed to setSessionAndDeviceId, where null leaves the
            // device as is.
            if (deviceId == null && hasDeviceChange) {
                if (nextSessionId != null) {
                    sr.setSessionAndDeviceId(nextSessionId)
                }
                sr.deviceId = null
            } else {
                sr.setSessionAndDeviceId(nextSessionId, deviceId.takeIf { hasDeviceChange })
            }
        }

        // Tells a custom ID apart from a numeric Amplitude session stored in the same field.
        // Examples: requested 'abc' with client 'abc' gives 'abc'; nothing requested with client
        // '123' gives null; client 'xyz' gives 'xyz' even if not requested; an empty client value
        // gives null.
        private fun currentCustomSessionId(sr: SessionReplay): String? {
            val replayCustomSessionId = sr.customSessionId
            return when {
                customSessionId == replayCustomSessionId -> customSessionId
                replayCustomSessionId.isNotEmpty() && replayCustomSessionId.toLongOrNull() == null -> replayCustomSessionId
                else -> null
            }
        }

        private fun applyDeviceId(deviceId: String?) {
            val sr = sessionReplay ?: return
            // Skips the write when the device ID is unchanged.
            if (sr.deviceId != deviceId) {
                sr.deviceId = deviceId
            }
        }

        private fun resolveDeviceId(): String? {
            // AnalyticsClient identity wins when present; with neither source set, the result is
            // null.
            analyticsClient?.let { return it.identity.deviceId }
            return if (::amplitude.isInitialized) amplitude.deviceId else null
        }

        // -1 when neither source is available.
        private fun resolveSessionId(): Long = analyticsClient?.sessionId ?: if (::amplitude.isInitialized) amplitude.sessionId else -1L

        // Pending override first, then the client's flag, then the passed configuration value.
        private fun resolveOptOut(configOptOut: Boolean): Boolean =
            optOutOverride ?: analyticsClient?.optOut ?: configOptOut

        private fun logDebug(message: String) {
            try {
                // Host logger first, then Amplitude's logger; silent when neither exists.
                val logger = hostLogger
                if (logger != null) {
                    logger.debug(message)
                } else if (::amplitude.isInitialized) {
                    amplitude.logger.debug(message)
                }
            } catch (_: Throwable) {
                // Logging failures are ignored.
            }
        }

        // Carries only the time of the interface change.
        private data class SessionReplayInterfaceChangeSignal(
            override val timestampMillis: Long,
        ) : InterfaceChangeSignal

        companion object {
            const val PLUGIN_NAME: String = "com.amplitude.android.sessionreplay"
            /**
             * Key that execute looks up in the client's replay properties.
             */
            private const val SESSION_REPLAY_ID_PROPERTY = "[Amplitude] Session Replay ID"

            /**
             * Adds a View to the list of Views to be masked in Session Replay screenshots.
             */
            fun mask(view: View) {
                // These helpers act on SessionReplay directly and need no plugin instance or
                // setup.
                SessionReplay.mask(view)
            }

            /**
             * Removes a View from the mask list.
             */
            fun unmask(view: View) {
                SessionReplay.unmask(view)
            }

            /**
             * Adds a View to the block list.
             */
            fun block(view: View) {
                SessionReplay.block(view)
            }
        }
    }
