/*
 * Records an Android app's screens and touches as rrweb events and feeds them to an upload
 * pipeline, keyed to a device and session. Construction runs bootstrap, which fetches remote
 * config, opens a storage block and starts uploading. start attaches root-view, lifecycle, memory
 * and network listeners. A view change schedules a debounced capture of the decor views. The
 * resulting node tree is processed on a background executor into either a full snapshot (meta
 * event plus whole tree) or an incremental diff against the previous tree. Touch gestures become
 * move and interaction events, shouldRecord gates every capture, and changing the device or
 * session starts a new block and forces the next snapshot to be full.
 */
package com.amplitude.android.sessionreplay

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.amplitude.android.internal.PerformanceMonitor
import com.amplitude.android.internal.SessionReplayDispatchers
import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.internal.caching.NodeIdentityProvider
import com.amplitude.android.internal.caching.ViewCache
import com.amplitude.android.internal.getNodeTreeDiff
import com.amplitude.android.internal.snapshot.Debouncer
import com.amplitude.android.internal.snapshot.ReplayState
import com.amplitude.android.internal.webview.WebViewManager
import com.amplitude.android.sessionreplay.compose.ComposeUtils
import com.amplitude.android.sessionreplay.config.ConfigManager
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.android.sessionreplay.config.RecordLogLevel
import com.amplitude.android.sessionreplay.config.RecordLogOptions
import com.amplitude.android.sessionreplay.config.RemoteConfigServer
import com.amplitude.android.sessionreplay.config.SamplingConfig
import com.amplitude.android.sessionreplay.config.SessionReplayConfig
import com.amplitude.android.sessionreplay.extensions.shouldCapture
import com.amplitude.android.sessionreplay.internal.InternalOptions
import com.amplitude.android.sessionreplay.server.BandwidthThrottler
import com.amplitude.android.sessionreplay.server.SessionReplayServer
import com.amplitude.android.sessionreplay.snapshot.MotionEventTransform
import com.amplitude.android.sessionreplay.util.MemoryUtils
import com.amplitude.android.sessionreplay.util.UnmeteredConnectivityChecker
import com.amplitude.android.sessionreplay.util.UnmeteredNetworkListener
import com.amplitude.android.sessionreplay.util.getNonNullValues
import com.amplitude.common.Logger
import com.amplitude.core.ServerZone
import com.amplitude.sessionreplay.transform.ImageContent
import com.amplitude.sessionreplay.transform.Transform
import com.amplitude.sessionreplay.transform.rrweb.RRAddedNodeMutation
import com.amplitude.sessionreplay.transform.rrweb.RRAttributionMutation
import com.amplitude.sessionreplay.transform.rrweb.RRElementNode
import com.amplitude.sessionreplay.transform.rrweb.RREvent
import com.amplitude.sessionreplay.transform.rrweb.RREventType
import com.amplitude.sessionreplay.transform.rrweb.RRFullSnapshotEvent
import com.amplitude.sessionreplay.transform.rrweb.RRIncrementalMutationData
import com.amplitude.sessionreplay.transform.rrweb.RRIncrementalSnapshotEvent
import com.amplitude.sessionreplay.transform.rrweb.RRMetaEvent
import com.amplitude.sessionreplay.transform.rrweb.RRMobileViewNode
import com.amplitude.sessionreplay.transform.rrweb.RRRemovedNodeMutation
import com.amplitude.sessionreplay.transform.rrweb.RRTextNode
import com.google.gson.Gson
import curtains.Curtains
import curtains.OnRootViewsChangedListener
import curtains.OnTouchEventListener
import curtains.onDecorViewReady
import curtains.phoneWindow
import curtains.windowAttachCount
import java.lang.ref.WeakReference
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicLong
import kotlin.collections.ArrayDeque
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The recorder is its own coroutine scope on the main dispatcher with a SupervisorJob, so one
 * failing child does not cancel the others, and shutdown cancels them all. The context is cast to
 * Application during construction, so any other Context type throws here. Property initialisers
 * run in declaration order before the init block, so everything bootstrap touches must be declared
 * above that block.
 */
@Suppress("unused")
class SessionReplay(
    internal val apiKey: String,
    internal val context: Context,
    deviceId: String?,
    sessionId: Long,
    internal var optOut: @JvmSuppressWildcards Boolean = false,
    internal var sampleRate: @JvmSuppressWildcards Number = 0.0,
    var logger: @JvmSuppressWildcards Logger? = LogcatLogger(),
    enableRemoteConfig: @JvmSuppressWildcards Boolean = true,
    internal var serverZone: @JvmSuppressWildcards ServerZone = ServerZone.US,
    /**
     * Where uploads go when given; otherwise the server zone picks the endpoint.
     */
    var serverUrl: @JvmSuppressWildcards String? = null,
    bandwidthLimitBytes: @JvmSuppressWildcards Int? = null,
    storageLimitMB: @JvmSuppressWildcards Int? = null,
    privacyConfig: @JvmSuppressWildcards PrivacyConfig = PrivacyConfig(),
    internal val library: @JvmSuppressWildcards String =
        "$LIBRARY/${VERSION}",
    private val autoStart: @JvmSuppressWildcards Boolean = true,
    /**
     * Called after a snapshot that stored a change of the interface.
     */
    private val onInterfaceChange: @JvmSuppressWildcards (() -> Unit)? = null,
    private val recordLogOptions: @JvmSuppressWildcards RecordLogOptions = RecordLogOptions(),
    /**
     * Whether unmasked WebViews are recorded through the injected rrweb script.
     */
    captureWebViews: @JvmSuppressWildcards Boolean = false,
    private val internalOptions: @JvmSuppressWildcards InternalOptions = InternalOptions(),
    /**
     * Where the remote config is fetched when given; otherwise the server zone picks the URL.
     */
    remoteConfigUrl: @JvmSuppressWildcards String? = null,
) : Application.ActivityLifecycleCallbacks, ComponentCallbacks2,
    CoroutineScope, SessionReplayInternal {
    companion object {
        /**
         * Goes into the default library string and into sessionReplayProperties.
         */
        const val VERSION: String = "0.20.11"
        const val LIBRARY = "session-replay-android"

        /**
         * View class name given to the synthetic root node that parents every captured decor view
         * in captureSnapshot.
         */
        const val SR_ROOT = "sr_root"
        /**
         * Delay handed to the Debouncer that wraps every capture request from submitSnapshot.
         */
        const val DEBOUNCER_DELAY_MS = 100L

        /**
         * Key under which sessionReplayId is exposed in sessionReplayProperties.
         */
        const val AMPLITUDE_SR_ID = "[Amplitude] Session Replay ID"

        /**
         * Masks the view.
         *
         * @param view The view to be masked.
         */
        fun mask(view: View) {
            // setTag(Object) replaces the view's single untyped tag, so a later block or unmask
            // call overrides this, and any tag the app had stored on the view is lost.
            view.setTag(Constants.tagMask)
        }

        /**
         * Unmasks the view.
         *
         * @param view The view to be unmasked.
         */
        fun unmask(view: View) {
            // Replaces any mask or block tag set earlier on this view.
            view.setTag(Constants.tagUnmask)
        }

        /**
         * Completely blocks the view from being recorded.
         *
         * @param view The view to be blocked.
         */
        fun block(view: View) {
            // Replaces any mask or unmask tag set earlier on this view.
            view.setTag(Constants.tagBlock)
        }
    }

    /**
     * Setting it rebuilds sessionReplayId at once but, unlike sessionId, does not start a new
     * block, fetch config or force a full snapshot.
     */
    var deviceId: String? = deviceId
        set(value) {
            field = value
            sessionReplayId = getSessionReplayId()
        }

    var sessionId: Long = sessionId
        set(value) {
            // Setting the same ID again skips the remote config fetch, storage cleanup and new
            // block, unless it ends a custom session.
            if (value == field && customId == null) {
                // Example: with field 42 and no custom ID, setting 42 returns here; with custom ID
                // "abc", setting 42 passes, and changeSession clears the custom ID so the replay
                // reverts to "42".
                return
            }
            // The field is written inside the lambda, which changeSession runs after requesting
            // the config fetch and cleanup but before rebuilding the replay ID.
            changeSession {
                field = value
                customId = null
            }
        }

    private var customId: String? = null

    /**
     * The session the replay is recorded under: the custom session ID once one is set, else the
     * session ID as text. Setting it starts a new session, as a new session ID does.
     */
    var customSessionId: String
        get() = customId ?: sessionId.toString()
        set(value) {
            // Compared with the getter, so with sessionId 42 and no custom ID, setting "42" does
            // nothing and customId stays null.
            if (value == customSessionId) {
                return
            }
            changeSession { customId = value }
        }

    /**
     * Setting it applies the new config as a remote config change would; a later remote config
     * is laid over it.
     */
    var privacyConfig: PrivacyConfig
        get() = configManager.config.privacyConfig!!
        set(value) {
            // The old config is kept so the handler can compare mask levels; the view cache is
            // only rebuilt when the mask level differs.
            val oldConfig = configManager.config
            configManager.config = oldConfig.copy(privacyConfig = value)
            onConfigChangedHandler(oldConfig, configManager.config)
        }

    /**
     * A null ID keeps the current one.
     */
    override fun setSessionAndDeviceId(
        sessionId: Long?,
        deviceId: String?,
    ) {
        // Device is applied first so that, if the session also changes, the replay ID rebuilt in
        // changeSession already uses the new device.
        deviceId?.let { this.deviceId = it }
        sessionId?.let { this.sessionId = it }
    }

    /**
     * Shared path for every session switch. It re-checks memory, requests remote config and
     * storage cleanup, applies the new ID, and then opens a fresh storage block with the
     * full-snapshot flag cleared.
     */
    private fun changeSession(setSession: () -> Unit) {
        // onTrimMemory returns early while lowMemoryMode is set, so a session change is the only
        // point where memory is re-checked and recording can resume.
        if (lowMemoryMode) {
            checkMemory()
            if (!lowMemoryMode) {
                sessionReplayLogger.info(resumeSessionReplayLog())
            }
        }

        configManager.fetchRemoteConfig(context, library, newSetSessionIdCallback(this))

        this.storageCleanup()

        setSession()
        sessionReplayId = getSessionReplayId()
        // Runs on the storage IO dispatcher. The flag is cleared under the replayState lock that
        // fullSnapshot holds while storing and setting it, so the reset never lands between those
        // two steps; the next processed snapshot is then full.
        sessionReplayDispatchers.dispatchStorageIO {
            storage.startNewBlock()
            synchronized(replayState) {
                replayState.isFullSnapshotSent = false
            }
        }
    }

    private val sessionReplayDispatchers = SessionReplayDispatchers()

    /**
     * A null limit falls back to the throttler's default.
     */
    private var bandwidthLimitBytes: Int = bandwidthLimitBytes ?: BandwidthThrottler.DEFAULT_LIMIT
    /**
     * Worked values: null gives 100 * 1_000_000 = 100_000_000; 50 gives 50_000_000, below the
     * floor, so 94_371_840 is used; 200 gives 200_000_000.
     */
    private var storageLimitBytes: Long = maxOf(94_371_840L, (storageLimitMB ?: 100) * 1_000_000L)
    /**
     * Set only by checkMemory; while true, shouldRecord returns false.
     */
    private var lowMemoryMode = false
    /**
     * Driven by the sampling config; false stops both shouldRecord and flush.
     */
    internal var captureEnabled = true

    /**
     * IDs of images whose CSS rule was already emitted. Full snapshots clear it and re-emit every
     * rule, while incremental snapshots only add rules for new IDs.
     */
    private var existingImageIdentifiers: MutableList<String> = mutableListOf()

    override val coroutineContext: CoroutineContext =
        SupervisorJob() + Dispatchers.Main

    /**
     * Session replay ID to identify the current session replay.  Value is deviceId/sessionId.
     */
    private var sessionReplayId: String = getSessionReplayId()

    internal val sessionReplayLogger = SessionReplayLogger(logger)

    /**
     * Receives this scope, so debounced captures run as coroutines of this object and stop when
     * shutdown cancels it.
     */
    private val debouncer = Debouncer(this, DEBOUNCER_DELAY_MS, sessionReplayLogger)
    /**
     * Starts with the constructor's privacy config; onConfigChangedHandler swaps it in later and
     * evicts cached views.
     */
    private val viewCache = ViewCache(privacyConfig, sessionReplayLogger)

    /**
     * Assigned in attachNetworkListener during bootstrap, before any start call can use it.
     */
    private lateinit var unmeteredConnectivityChecker: UnmeteredConnectivityChecker
    private lateinit var unmeteredNetworkListener: UnmeteredNetworkListener

    /**
     * Created on first use; snapshot processing, touch conversion, flushing and cache eviction are
     * all submitted here.
     */
    private val backgroundProcessor: ScheduledExecutorService  by lazy { newBackgroundProcessor() }

    private val webViewManager = WebViewManager(newWebViewCallback(this), sessionReplayLogger, context)

    internal val gson = Gson()

    /**
     * Used only to log full or incremental payloads when internalOptions asks for it.
     */
    internal val prettyGson = Gson().newBuilder().setPrettyPrinting().create()

    /**
     * Holds the attached decor views, touch-move buffers, last tree, last screen size and the
     * full-snapshot flag; the object itself is the lock for that flag.
     */
    private val replayState = ReplayState()

    // this is thread-safe
    private val snapshotSequence = AtomicLong()

    private val snapshot = Snapshot(
        sessionReplayLogger,
        viewCache,
        webViewManager,
        captureWebViews,
    )

    private val packer = Pack()

    /**
     * Chosen once at construction from internalOptions.pack; changing the option later has no
     * effect on this instance.
     */
    internal val packFn: (RREvent) -> String =
        if (internalOptions.pack) {
            packerFn(packer)
        } else {
            serverPackFn(this)
        }

    /**
     * Replaced, not mutated, when a remote sampling rate arrives.
     */
    internal var sampler: Sample = Sample(sampleRate)

    private val transformer = Transform()
    /**
     * One storage instance is shared by the throttler, upload pipeline, config manager and
     * storageCleanup.
     */
    private val storage = newStorage(this, context, sessionReplayLogger)
    internal val bandwidthThrottler: BandwidthThrottler =
        BandwidthThrottler(true, this.bandwidthLimitBytes, storage, sessionReplayLogger)

    private val uploadPipeline = newUploadPipeline(this, storage, sessionReplayDispatchers, sessionReplayLogger, bandwidthThrottler)

    internal val sessionReplayServer: SessionReplayServer = SessionReplayServer(sessionReplayLogger)
    private val remoteConfigServer = RemoteConfigServer(serverZone, sessionReplayLogger, remoteConfigUrl)
    /**
     * Seeded with capture enabled and the constructor sample rate; remote values later reach this
     * object through onConfigChangedHandler.
     */
    private val configManager =
        ConfigManager(
            apiKey,
            optOut,
            enableRemoteConfig,
            SessionReplayConfig(privacyConfig, SamplingConfig(true, sampleRate.toDouble())),
            remoteConfigServer,
            storage,
            sessionReplayDispatchers,
            sessionReplayLogger,
        )

    private val application: WeakReference<Application> =
        WeakReference(context as Application)
    /**
     * Curtains reports each added or removed root view; both directions are mapped to attach or
     * detach of the window's decor view.
     */
    private val onRootViewsChangedListener =
        OnRootViewsChangedListener { view, added ->
            if (added) this.rootViewAdded(view) else this.rootViewRemoved(view)
        }

    private val windowManager: WindowManager by lazy { newWindowManager() }

    /**
     * Serialises start and stop so listeners are attached or detached at most once per transition.
     */
    private val startMutex = Mutex()
    private var isStarted = false

    init {
        // Compose reflection warm-up is launched on Dispatchers.Default so it does not block
        // construction on the caller's thread.
        warmUpReflectionUtils()
        // Runs last so every property above is already initialised.
        bootstrap()
    }

    /*
     * Returns JSON for a given RREvent
     */
    internal fun eventToJson(event: RREvent): String = gson.toJson(event)

    /**
     * attachNetworkListener must run before start, because attachAllListeners calls
     * startNetworkListener on the lateinit listener it creates.
     */
    private fun bootstrap() {
        sessionReplayId = getSessionReplayId()

        attachNetworkListener()

        // Fetches remote config; the callback built by newBootstrapCallback receives the result.
        configManager.fetchRemoteConfig(context, library, newBootstrapCallback(this))

        sessionReplayDispatchers.dispatchStorageIO {
            storage.startNewBlock()
        }

        // The pipeline starts uploading even when autoStart is false; only capture waits for
        // start.
        uploadPipeline.start()

        if (autoStart) {
            start()
        }
    }

    /**
     * Main.immediate runs the block at once when already on the main thread, otherwise it is
     * posted there. After shutdown has cancelled the scope, the block no longer runs.
     */
    fun start() {
        launch(Dispatchers.Main.immediate) {
            startMutex.withLock {
                if (!isStarted) {
                    sessionReplayLogger.debug("starting...")
                    attachAllListeners()
                    isStarted = true
                }
            }
        }
    }

    /**
     * Detaches before flushing, so nothing new is captured while the pending events are handed to
     * the upload pipeline.
     */
    fun stop() {
        launch(Dispatchers.Main.immediate) {
            startMutex.withLock {
                if (isStarted) {
                    sessionReplayLogger.debug("stopping...")
                    detachAllListeners()
                    flush()
                    isStarted = false
                }
            }
        }
    }

    private fun warmUpReflectionUtils() {
        launch(Dispatchers.Default) {
            ComposeUtils.warmUp(sessionReplayLogger)
        }
    }

    /**
     * Unlike stop, it skips the mutex and flush, and cancelling the scope ends debounced captures
     * and later start or stop calls.
     */
    fun shutdown() {
        sessionReplayLogger.debug("shutdown")
        detachAllListeners()
        uploadPipeline.stop()
        this.cancel()
    }

    /**
     * Replaying Curtains.rootViews attaches windows that were already showing before start. Any
     * throwable is logged and tracked, so listeners attached before the failure stay attached.
     */
    private fun attachAllListeners() {
        try {
            startNetworkListener()

            // The listener is registered before the existing views are walked, so a root view
            // added in between is still reported.
            Curtains.onRootViewsChangedListeners += onRootViewsChangedListener
            for (rootView in Curtains.rootViews) {
                rootViewAdded(rootView)
            }

            // context will always be the Application context
            application.get()?.registerActivityLifecycleCallbacks(this)

            // register for TRIM_MEMORY callbacks
            application.get()?.registerComponentCallbacks(this)
        } catch (t: Throwable) {
            Diagnostics.trackError(t, "startup")
            sessionReplayLogger.error(attachAllListenersFailureLog(t))
        }
    }

    /**
     * ReplayState drops the listeners it installed on each decor view; failures are only tracked,
     * not rethrown.
     */
    private fun detachAllListeners() {
        try {
            stopNetworkListener()

            Curtains.onRootViewsChangedListeners -= onRootViewsChangedListener
            replayState.detatchAllListners()

            // unregister TRIM_MEMORY callbacks
            application.get()?.unregisterComponentCallbacks(this)

            // unregister for activity lifecycle callbacks
            application.get()?.unregisterActivityLifecycleCallbacks(this)
        } catch (t: Throwable) {
            Diagnostics.trackError(t, "detach all listeners")
        }
    }

    /**
     * Does nothing while opted out or with capture disabled by config; otherwise the pipeline
     * flush runs on the background executor.
     */
    fun flush() {
        if (!optOut && captureEnabled) {
            backgroundProcessor.submit {
                uploadReplayEvents()
            }
        }
    }

    // ActivityLifecycleCallbacks impl
    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
    ) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle,
    ) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    // ComponentCallbacks (2) impl
    override fun onConfigurationChanged(newConfig: Configuration) {
    }

    override fun onLowMemory() {
    }

    /**
     * Only levels at or above TRIM_MEMORY_RUNNING_CRITICAL are considered; that includes UI_HIDDEN
     * and the background levels, so moving to the background also triggers a memory check.
     */
    override fun onTrimMemory(level: Int) {
        if (lowMemoryMode) {
            return
        }
        if (level < ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            return
        }
        // The callback alone does not switch modes; MemoryUtils must also report LOW, and an
        // UNKNOWN status leaves recording running.
        checkMemory()
        if (!lowMemoryMode) {
            return
        }
        sessionReplayLogger.info { "Low memory detected, pausing recording." }
        // Cached view data is dropped on the background executor, so eviction does not run on the
        // thread delivering the callback.
        backgroundProcessor.submit {
            viewCache.evictAll()
        }
    }

    /**
     * Empty whenever shouldRecord is false, so events are only tagged with the replay ID while
     * this session is actually recorded.
     */
    val sessionReplayProperties: Map<String, Any>
        get() =
            buildMap {
                if (shouldRecord()) {
                    put(AMPLITUDE_SR_ID, sessionReplayId)
                    put(LIBRARY, VERSION)
                }
            }

    /**
     * Every view update, whatever its source, ends in a debounced capture.
     */
    private fun onViewUpdatedHandler(): Boolean {
        submitSnapshot()
        return true
    }

    private fun rootViewAdded(v: View) {
        val window = v.phoneWindow ?: return

        // A count of 0 means the window has not been attached yet, so attaching waits until
        // Curtains reports the decor view ready; otherwise the existing decor view is used if
        // present.
        if (v.windowAttachCount == 0) {
            window.onDecorViewReady {
                attachToView(it, window)
            }
        } else {
            val decorView = window.peekDecorView()
            if (decorView != null) {
                attachToView(decorView, window)
            }
        }
    }

    /**
     * Removal is keyed by the decor view, matching the key used in attachToView.
     */
    private fun rootViewRemoved(v: View) {
        val window = v.phoneWindow
        if (window != null) {
            val decorView = window.peekDecorView()
            if (decorView != null) {
                detachFromView(decorView)
            }
        }
    }

    private fun getSessionReplayId() = "$deviceId/$customSessionId"

    private fun newWindowManager() = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * The throttler starts enabled unless the device is currently on a connected, unmetered
     * network. The callback then toggles it as unmetered networks come and go.
     */
    private fun attachNetworkListener() {
        unmeteredConnectivityChecker = UnmeteredConnectivityChecker(context, sessionReplayLogger)
        // Set throttler status depending on whether we're connected and unmetered
        bandwidthThrottler.enabled = !unmeteredConnectivityChecker.isConnectedAndUnmetered()

        unmeteredNetworkListener = UnmeteredNetworkListener(context, sessionReplayLogger)
        val networkChangeHandler =
            object : UnmeteredNetworkListener.NetworkChangeCallback {
                override fun onNetworkAvailable() {
                    logger?.debug("UnmeteredNetworkListener, onNetworkAvailable, disabling bandwidth throttler.")
                    // If an unmetered network becomes available, disable the throttler and send any events
                    bandwidthThrottler.enabled = false
                    flush()
                }

                override fun onNetworkUnavailable() {
                    logger?.debug("UnmeteredNetworkListener, onNetworkUnavailable, enabling bandwidth throttler.")
                    // If the unmetered network is lost, enable the throttler.
                    bandwidthThrottler.enabled = true
                }
            }
        unmeteredNetworkListener.setNetworkChangeCallback(networkChangeHandler)
    }

    private fun startNetworkListener() {
        unmeteredNetworkListener.startListening()
    }

    private fun stopNetworkListener() {
        // Guarded because stop or shutdown can run detach before the lateinit listener was ever
        // assigned.
        if (::unmeteredNetworkListener.isInitialized) {
            unmeteredNetworkListener.stopListening()
        }
    }

    private fun attachToView(
        decorView: View,
        window: Window,
    ) {
        sessionReplayLogger.debug(attachToViewLog(decorView))
        // The first two callbacks passed to StateData both route to onViewUpdatedHandler, so any
        // of them schedules a debounced capture.
        replayState.addView(
            decorView,
            ReplayState.StateData(
                { onViewUpdatedHandler() },
                { onViewUpdatedHandler() },
                getOnTouchEventListener(),
                window,
            ),
        )
    }

    private fun detachFromView(decorView: View) {
        sessionReplayLogger.debug(detachFromViewLog(decorView))
        replayState.removeView(decorView)
    }

    /*
     * Callback on captured TouchEvents.
     */
    private fun getOnTouchEventListener(): OnTouchEventListener {
        // Taps and gesture ends are converted off the main thread. Move points are only buffered
        // here and emitted together when the next up, cancel or down arrives.
        return object : OnTouchEventListener {
            override fun onTouchEvent(motionEvent: MotionEvent) {
                // Even buffered moves are skipped while not recording, so a gesture that started
                // during a pause leaves no move points.
                if (!shouldRecord()) return

                when (motionEvent.actionMasked) {
                    // Capture any MotionEvent that is either a single tap, or the end of a multi-touch or swipe
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_DOWN -> {
                        // eventTime is on the uptime clock, so it is shifted to wall time.
                        // Example: wall 1_000_000, uptime 5_000, eventTime 4_900 gives 999_900.
                        val serverTimestamp =
                            System.currentTimeMillis() - SystemClock.uptimeMillis() + motionEvent.eventTime

                        // Store and reset the existing touch move points
                        val moves = replayState.inProgressTouchMoves
                        // The buffers are swapped for fresh ones on this thread, so the background
                        // task owns the old list and new moves cannot mutate it.
                        val moveStart = replayState.inProgressTouchMoveStart
                        replayState.inProgressTouchMoves = ArrayList()
                        replayState.inProgressTouchMoveStart = null
                        // The framework reuses the event after dispatch, so a copy is read later.
                        val event = MotionEvent.obtain(motionEvent)

                        // The move event takes its sequence number before the tap event, so replay
                        // order is moves then tap.
                        backgroundProcessor.submit {
                            val events = mutableListOf<RREvent>()

                            // If there were any "move" events, turn them into the appropriate RREvent and add
                            // to the batch
                            if (moves.isNotEmpty() && moveStart != null) {
                                events.add(
                                    MotionEventTransform.toRRTouchMoveEvent(
                                        moves,
                                        moveStart,
                                        snapshotSequence.incrementAndGet(),
                                    ),
                                )
                            }

                            // Turn the touch event into the appropriate RREvent, if applicable, and add to the
                            // batch
                            val touchMotionEventData =
                                MotionEventTransform.toRRMouseInteractionEvent(
                                    event,
                                    serverTimestamp,
                                    snapshotSequence.incrementAndGet(),
                                )
                            // Recycled once converted, since the copy from obtain is no longer
                            // read after this point.
                            event.recycle()
                            if (touchMotionEventData != null) {
                                events.add(touchMotionEventData)
                            }

                            if (events.isNotEmpty()) {
                                storeEventsForSession(events, sessionId)
                            }
                        }
                    }

                    // record the start and position of each `MotionEvent.ACTION_MOVE` so
                    // that we can report a series of positions as RRTouchMoveData
                    // when we see one of the up actions above
                    MotionEvent.ACTION_MOVE -> {
                        // Capture any new touch-move points
                        if (replayState.inProgressTouchMoveStart == null) {
                            // The gesture start is taken from downTime, converted like eventTime
                            // above, and set only once per gesture until the next up, cancel or
                            // down clears it.
                            val currentTimeMillis = System.currentTimeMillis()
                            val serverTimestamp = currentTimeMillis - SystemClock.uptimeMillis() + motionEvent.downTime
                            replayState.inProgressTouchMoveStart = serverTimestamp
                        }
                        // Positions that the transform cannot convert (null) are dropped.
                        val rrTouchPosition = MotionEventTransform.toRRTouchPosition(motionEvent)
                        if (rrTouchPosition != null) {
                            replayState.inProgressTouchMoves.add(rrTouchPosition)
                        }
                    }

                    else -> {
                    }
                }
            }
        }
    }

    private fun submitSnapshot() {
        debouncer.debounce(
            task = {
                captureSnapshot()
            },
        )
    }

    /**
     * API 30 and later read the current window bounds; older versions use the default display's
     * real size. Either result sizes the root node and meta event.
     */
    private fun getScreenDimensions(): Point {
        val screenSize = Point()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = windowManager.currentWindowMetrics.bounds
            screenSize.x = bounds.width()
            screenSize.y = bounds.height()
        } else {
            windowManager.defaultDisplay.getRealSize(screenSize)
        }

        return screenSize
    }

    /**
     * Walks the decor views on the calling thread, then hands the built tree to the background
     * executor. Any failed view snapshot discards the whole capture and schedules another
     * debounced attempt.
     */
    private fun captureSnapshot() {
        if (shouldRecord()) {
            val startTimestamp = System.currentTimeMillis()
            val screenDimensions = getScreenDimensions()

            // Views rejected by the shouldCapture extension are left out of the tree entirely.
            val views = replayState.decorViews.filter { it.shouldCapture() }
            val rrDomSnapshot = views.map { snapshot.create(it) }

            val snapshotFailed = rrDomSnapshot.any { it.isFailure }
            if (snapshotFailed) {
                val diff = System.currentTimeMillis() - startTimestamp
                val failed = rrDomSnapshot.first { it.isFailure }
                sessionReplayLogger.error(captureSnapshotFailureLog(failed, diff))
                // trigger another attempt
                submitSnapshot()
                // Nothing is stored for this capture; only the retry scheduled above can produce
                // one.
                return
            }

            // Each captured view tree is reparented under one synthetic root spanning the screen.
            // Example: two windows on a 1080x2400 screen become two children of a 1080x2400 root
            // at 0,0.
            val viewNoteTree =
                RRMobileViewNode(
                    mobileId = RRElementNode.SRRootNodeId,
                    viewClassName = SR_ROOT,
                    childNodes =
                        rrDomSnapshot
                            .getNonNullValues()
                            .onEach { it.parentId = RRElementNode.SRRootNodeId }
                            .toMutableList(),
                    x = 0,
                    y = 0,
                    width = screenDimensions.x,
                    height = screenDimensions.y,
                )

            // Measured before the background handoff, so this duration covers only the view walk.
            val snapshotDiff = System.currentTimeMillis() - startTimestamp
            PerformanceMonitor.trackTotalDuration(snapshotDiff)
            Diagnostics.trackCaptureMs(snapshotDiff)
            sessionReplayLogger.debug(captureSnapshotDurationLog(snapshotDiff))

            // Errors in processing are caught here, so a bad snapshot does not escape into the
            // executor.
            backgroundProcessor.submit {
                try {
                    processSnapshot(viewNoteTree, startTimestamp, screenDimensions)
                } catch (t: Throwable) {
                    Diagnostics.trackError(t, "submitSnapshot")
                    sessionReplayLogger.error(t, captureSnapshotErrorLog(t))
                }
            }
        }
    }

    /**
     * Logs the view hierarchy of the given [rootView].
     */
    fun logViewHierarchy(rootView: View) {
        val hierarchy = traverseViewHierarchy(rootView)
        sessionReplayLogger.debug(logViewHierarchyLog(hierarchy))
    }

    internal fun logRRMobileViewNodeHierarchy(rootNode: RRMobileViewNode) {
        val hierarchy = traverseNode(rootNode)
        sessionReplayLogger.debug(logRRMobileViewNodeHierarchyLog(hierarchy))
    }

    private fun processSnapshot(
        viewNodeTree: RRMobileViewNode,
        timestamp: Long,
        screenSize: Point,
    ) {
        // The delay counts from capture start. Example: started at 1_000, processed at 1_600, the
        // delay is 600 > 500, so it is skipped and lastSnapshot keeps the older tree that the next
        // diff compares against.
        val delayMs = System.currentTimeMillis() - timestamp
        sessionReplayLogger.debug(processSnapshotDelayLog(delayMs))
        if (delayMs > 500L) {
            sessionReplayLogger.debug(processSnapshotSkipLog(delayMs))
            return
        }

        // Walk the RRMobileViewNode tree populating base64
        postProcessSnapshot(viewNodeTree)

        PerformanceMonitor.track(viewNodeTree)

        // A full snapshot is written for the first capture of a block or after the screen size
        // changes (for example rotation); otherwise only a diff against the last tree is stored.
        if (replayState.isFullSnapshotSent && replayState.lastScreenSize == screenSize) {
            incrementalSnapshot(viewNodeTree, timestamp)
        } else {
            fullSnapshot(viewNodeTree, screenSize, timestamp)
        }

        // Set only after storing, so the next incremental diff compares against exactly what was
        // just processed.
        replayState.lastSnapshot = viewNodeTree
    }

    /**
     * Each node fills its own image data before its children, recursively, so the diff and
     * transform see completed nodes.
     */
    private fun postProcessSnapshot(node: RRMobileViewNode) {
        node.populateBase64(viewCache, sessionReplayLogger)

        for (child in node.childNodes) {
            postProcessSnapshot(child)
        }
    }

    /**
     * Capture a full snapshot, storing a meta event and an event containing the entire view hierarchy.
     * Once both are stored, the `isFullSnapshotSent` state is set to true.
     */
    private fun fullSnapshot(
        node: RRMobileViewNode,
        size: Point,
        timestamp: Long,
    ) {
        sessionReplayLogger.debug(fullSnapshotLog())

        val metaEvent =
            RRMetaEvent(
                width = size.x,
                height = size.y,
                timestamp = timestamp,
                href = "android://${context.packageName}",
                sequenceId = snapshotSequence.incrementAndGet(),
            )
        sessionReplayLogger.debug { "Created meta event ${gson.toJson(metaEvent)}" }

        // Cleared so this full snapshot carries a CSS rule for every image again; duplicate image
        // IDs within the tree still yield only one rule.
        existingImageIdentifiers.clear()
        val imageNodes = mutableListOf<ImageContent>()
        val rrwebNode = transformer.toRRWebNode(node, imageNodes)
        val imageStyle =
            imageNodes
                .mapNotNull { imageNode ->
                    if (!existingImageIdentifiers.contains(imageNode.id)) {
                        existingImageIdentifiers.add(imageNode.id)
                        return@mapNotNull transformer.imageCSSRule(imageNode.image, imageNode.id)
                    }
                    return@mapNotNull null
                }
                .joinToString("\n")

        // With internalOptions.transform the tree is wrapped as HTML with the image styles;
        // otherwise the raw mobile node is stored and the collected styles are not used.
        val snapshot =
            RRFullSnapshotEvent(
                if (internalOptions.transform) {
                    transformer.htmlWrapper(rrwebNode, imageStyle)
                } else {
                    node
                },
                timestamp = timestamp,
                sequenceId = snapshotSequence.incrementAndGet(),
                mobileId = NodeIdentityProvider.getNextIdentifier(),
            )

        if (internalOptions.logPayloads && internalOptions.pack) {
            logger?.debug(
                prettyGson.toJson(snapshot),
            )
        }

        val events =
            listOf<RREvent>(
                metaEvent,
                snapshot,
            )

        // Storing and setting the flag happen under the same lock changeSession uses to clear it,
        // so a session switch never sees only half of this step.
        synchronized(replayState) {
            storeEventsForSession(events, sessionId)
            replayState.isFullSnapshotSent = true
            replayState.lastScreenSize = size
        }
        onInterfaceChange?.invoke()
    }

    /**
     * Capture an incremental snapshot, sending only a partial list of the view hierarchy.
     */
    private fun incrementalSnapshot(
        node: RRMobileViewNode,
        timestamp: Long,
    ) {
        // Without a previous tree nothing is stored; processSnapshot still records this tree as
        // the last one afterwards.
        val lastSnapshot = replayState.lastSnapshot ?: return

        val lastTree =
            listOf(
                lastSnapshot,
            )
        val imageNodes = mutableListOf<ImageContent>()

        sessionReplayLogger.debug(incrementalSnapshotLog())
        // The diff yields nodes added, nodes removed and pairs for updated nodes, whose second
        // element is the new node.
        val (adds, removes, updates) = getNodeTreeDiff(lastTree, listOf(node))

        // An unchanged screen stores nothing and does not call onInterfaceChange.
        if (adds.isEmpty() && removes.isEmpty() && updates.isEmpty()) {
            sessionReplayLogger.debug(incrementalSnapshotNoChangeLog())
            return
        }

        val addItems =
            adds.map { a ->
                // Adds carry a nextId if the node needs to be set at a specific place in the parent,
                // if null the node can be added without one.
                val transformedNode =
                    if (internalOptions.transform) {
                        transformer.toRRWebNode(a, imageNodes)
                    } else {
                        a
                    }

                // A missing parent ID falls back to the current body node, so top-level adds
                // attach under the body.
                RRAddedNodeMutation(
                    parentId = a.parentId ?: RRElementNode.currentBodyId,
                    nextId = a.nextId,
                    node = transformedNode,
                )
            }
        val removeItems =
            removes.map { r ->
                RRRemovedNodeMutation(
                    id = r.id,
                    parentId = r.parentId,
                )
            }
        // Attributes come from the transformer whether or not internalOptions.transform is set,
        // and any images they reference are collected into imageNodes.
        val attributeItems =
            updates.map { u ->
                val updatedNode = u.second
                RRAttributionMutation(
                    id = updatedNode.id,
                    attributes = transformer.getAttributes(updatedNode, imageNodes),
                )
            }
        // Only images first seen in this diff get a new style text node under the current style
        // node; images already emitted reuse their existing rule.
        val addImageStyleItems =
            imageNodes
                .mapNotNull { imageNode ->
                    if (!existingImageIdentifiers.contains(imageNode.id)) {
                        existingImageIdentifiers.add(imageNode.id)
                        RRAddedNodeMutation(
                            nextId = null,
                            parentId = RRElementNode.currentStyleNodeId,
                            node =
                                RRTextNode(
                                    id = NodeIdentityProvider.getNextIdentifier(),
                                    textContent =
                                        transformer.imageCSSRule(
                                            imageNode.image,
                                            imageNode.id,
                                        ),
                                    isStyle = true,
                                ),
                        )
                    } else {
                        null
                    }
                }

        // Style additions follow the node additions in one mutation, so new images and their rules
        // arrive together.
        val data =
            RRIncrementalMutationData(
                adds = addItems + addImageStyleItems,
                attributes = attributeItems,
                removes = removeItems,
                isAttachIframe = null,
            )

        val snapshot =
            RRIncrementalSnapshotEvent(
                mutationData = data,
                timestamp = timestamp,
                sequenceId = snapshotSequence.incrementAndGet(),
            )

        if (internalOptions.logPayloads && internalOptions.pack) {
            logger?.debug(
                prettyGson.toJson(snapshot),
            )
        }

        storeEventsForSession(listOf<RREvent>(snapshot), sessionId)
        onInterfaceChange?.invoke()
    }

    /**
     * Events are put into the pipeline one by one in list order.
     */
    private fun storeEventsForSession(
        events: List<RREvent>,
        sessionId: Long,
    ) {
        events.forEach { event ->
            uploadPipeline.put(event)
        }
    }

    /**
     * Keeps a log line in the replay as an rrweb console event, as far as [recordLogOptions]
     * allows.
     */
    fun recordLog(
        level: RecordLogLevel,
        message: String?,
        timestamp: Long = System.currentTimeMillis(),
    ) {
        // Example: with minLevel at warn, an info message is dropped; a null message is always
        // dropped.
        if (message == null || level < recordLogOptions.minLevel) return
        // The message is cut to maxMessageLength and then JSON-encoded, so "hello world" with a
        // limit of 5 becomes the quoted string "hello".
        val log =
            mapOf(
                "level" to level.name.lowercase(),
                "trace" to emptyList<String>(),
                "payload" to listOf(gson.toJson(message.take(recordLogOptions.maxMessageLength))),
            )
        // Takes a sequence number even when not recording; the event itself is then discarded by
        // shouldRecord.
        storeEventsForSessionInBackgroundQueue(
            listOf(
                RREvent(
                    type = RREventType.Plugin.rawValue,
                    timestamp = timestamp,
                    data = mapOf("plugin" to "rrweb/console@1", "payload" to log),
                    sequenceId = snapshotSequence.incrementAndGet(),
                ),
            ),
        )
    }

    /**
     * Checks shouldRecord on the calling thread and stores on the background executor.
     */
    fun storeEventsForSessionInBackgroundQueue(events: List<RREvent>) {
        if (shouldRecord()) {
            backgroundProcessor.submit {
                storeEventsForSession(events, sessionId)
            }
        }
    }

    /**
     * Flushes the events held by the upload pipeline.
     */
    private fun uploadReplayEvents() {
        // Failures are tracked and logged, not rethrown, so a failed flush leaves later flushes
        // unaffected.
        try {
            uploadPipeline.flush()
        } catch (t: Throwable) {
            Diagnostics.trackError(t, "uploadReplayEvents")
            sessionReplayLogger.error(t, uploadReplayEventsLog(t))
        }
    }

    /**
     * Callback for when the session replay config changes.
     */
    internal fun onConfigChangedHandler(
        oldConfig: SessionReplayConfig,
        newConfig: SessionReplayConfig,
    ) {
        // Only a change in mask level rebuilds the view cache; other privacy changes leave it as
        // it is.
        if (newConfig.privacyConfig != null) {
            val oldConfiguredMasking = oldConfig.privacyConfig?.maskLevel
            val newConfiguredMasking = newConfig.privacyConfig.maskLevel
            if (oldConfiguredMasking != newConfiguredMasking) {
                backgroundProcessor.submit {
                    viewCache.setPrivacyConfig(newConfig.privacyConfig)
                    viewCache.evictAll()
                }
            }
        }

        // Null fields keep the current values, so a partial remote config changes only what it
        // carries.
        if (newConfig.samplingConfig != null) {
            if (newConfig.samplingConfig.sampleRate != null) {
                sampleRate = newConfig.samplingConfig.sampleRate
                sampler = Sample(newConfig.samplingConfig.sampleRate)
            }

            if (newConfig.samplingConfig.captureEnabled != null) {
                captureEnabled = newConfig.samplingConfig.captureEnabled
            }
        }
    }

    internal fun getServerUrl(serverZone: ServerZone): String {
        // An explicit serverUrl always wins; otherwise EU gets its own URL and every other zone
        // uses the default one.
        serverUrl?.let { return it }

        return serverZone.let { zone ->
            if (zone == ServerZone.EU) Constants.sessionReplayServerEuUrl else Constants.sessionReplayServerUrl
        }
    }

    /**
     * checks if the session id is valid
     * @return true if the session id is valid, false otherwise
     */
    private fun isSessionIdValid() = customId != null || sessionId > 0L

    /**
     * UNKNOWN keeps the current mode, so an unreadable memory status neither pauses nor resumes
     * recording.
     */
    private fun checkMemory() {
        when (MemoryUtils.getMemoryStatus(application.get())) {
            MemoryUtils.MemoryStatus.OK -> lowMemoryMode = false
            MemoryUtils.MemoryStatus.LOW -> lowMemoryMode = true
            MemoryUtils.MemoryStatus.UNKNOWN -> {} // leave as is
        }
    }

    /**
     * Runs on the storage IO dispatcher and returns early while total size is within the limit.
     */
    private fun storageCleanup() {
        sessionReplayDispatchers.dispatchStorageIO {
            var total = storage.getDataTotalSize()
            if (total <= storageLimitBytes) return@dispatchStorageIO

            val blocks = storage.getDataBlockUris()

            val order = ArrayDeque<String>()
            val grouped = mutableMapOf<String, MutableList<String>>()

            for (b in blocks) {
                // Blocks are grouped by the text before their last '-'. Example: "s1-0" and "s1-1"
                // form group "s1"; group order follows first appearance in the listing.
                val key = b.substring(0, b.lastIndexOf('-'))
                grouped.getOrPut(key) {
                    order.add(key)
                    mutableListOf()
                }.add(b)
            }

            // The last group is never removed. Example: limit 100, total 150, groups A=60, B=50,
            // C=40: A is removed, total drops to 90, and the loop stops.
            while (order.size > 1 && total > storageLimitBytes) {
                val sessionId = order.removeFirst()
                sessionReplayLogger.warn("Storage limit reached, removing storage of $sessionId")

                grouped[sessionId]?.forEach {
                    try {
                        val blockSize = storage.getDataBlockSize(it)
                        // Non-positive sizes are not subtracted, but the block is still cleared; a
                        // failure on one block is logged and the rest continue.
                        if (blockSize > 0) total -= blockSize
                        storage.clearDataBlock(it)
                    } catch (t: Throwable) {
                        sessionReplayLogger.error(storageCleanupErrorLog(t))
                    }
                }
            }
        }
    }

    /**
     * Check for properties that define whether we should record or not.
     */
    fun shouldRecord(): Boolean {
        // The checks run in order and the first failing one decides, so for example a stopped
        // recorder never reaches sampling.
        if (!isStarted) {
            sessionReplayLogger.debug { "Opting session($sessionId) out of recording due to recording being stopped" }
            return false
        }

        if (lowMemoryMode) {
            sessionReplayLogger.debug {
                "Opting session($sessionId) out of recording due to low memory"
            }
            return false
        }

        if (!captureEnabled) {
            sessionReplayLogger.debug {
                "Opting session($sessionId) out of recording due to captureEnabled config."
            }
            return false
        }

        // The opt-out message is logged only for a valid session, so invalid IDs under opt-out
        // stay silent instead of hitting the error below.
        if (optOut) {
            if (isSessionIdValid()) {
                sessionReplayLogger.debug {
                    "Opting session($sessionId) out of recording due to optOut config."
                }
            }
            return false
        }

        if (!isSessionIdValid()) {
            sessionReplayLogger.error(shouldRecordSessionIdLog())
            return false
        }

        // Sampling is keyed by customSessionId, so a custom session ID is sampled on its own text.
        val inSample = sampler.isSessionInSample(customSessionId)
        if (!inSample) {
            sessionReplayLogger.debug { "Opting session $sessionId out of recording due to sample rate." }
        }
        return inSample
    }

    /**
     * Builds a text description of the view hierarchy starting from the given [view].
     */
    private fun traverseViewHierarchy(
        view: View,
        depth: Int = 0,
    ): String {
        // Example: a visible TextView at depth 2 prints "|  |  - TextView (id: …, visible: true)",
        // and its children follow on later lines.
        val indentation = "|  ".repeat(depth)
        val viewInfo = "$indentation- ${view::class.java.simpleName} (id: ${view.id}, visible: ${view.visibility == View.VISIBLE})"

        val childrenInfo =
            if (view is ViewGroup) {
                (0 until view.childCount).joinToString("\n") { i ->
                    val child = view.getChildAt(i)
                    traverseViewHierarchy(child, depth + 1)
                }
            } else {
                ""
            }

        return if (childrenInfo.isNotEmpty()) "$viewInfo\n$childrenInfo" else viewInfo
    }

    /**
     * Builds a text description of a tree of RRMobileViewNode.
     */
    private fun traverseNode(
        node: RRMobileViewNode,
        depth: Int = 0,
    ): String {
        // Depth 0 has no prefix; depth 2 gives "|  |-- " before "- ClassName (...)".
        val indentation = if (depth > 0) "|  ".repeat(depth - 1) + "|-- " else ""
        val nodeInfo =
            "$indentation- ${node.viewClassName} " +
                "(id: ${node.mobileId}, " +
                "width: ${node.width}, " +
                "height: ${node.height})"

        val childrenInfo =
            node.childNodes.joinToString("\n") { child ->
                traverseNode(child, depth + 1)
            }

        return if (childrenInfo.isNotEmpty()) "$nodeInfo\n$childrenInfo" else nodeInfo
    }
}
