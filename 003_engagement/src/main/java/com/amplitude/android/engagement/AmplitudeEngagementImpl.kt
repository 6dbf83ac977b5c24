/*
 * Connects the Android app to a JavaScript engagement runtime run through ContextManager. Most
 * public calls JSON-encode their arguments, splice them into a JS snippet and evaluate it
 * asynchronously, while list, getAllGuidesAndSurveys, determineAction and updateLanguage use the
 * synchronous evaluate paths. The class also holds native state: nudge view managers and carousel
 * controllers keyed by Int, JS callbacks added through addCallback, the app router and the
 * simulation context flow. At construction and on every activity change reported by
 * AmplitudeEngagementActivityMonitor, it attaches a global-layout listener that publishes view
 * hierarchy mutations. After a delay it also wraps the activity window's callback, so that taps
 * reach the rage-tap, inactive-user and element-tap detectors, whose callbacks publish messages on
 * the JS message bus from the main thread. Disable and shutdown queue the JS call first and then
 * post native cleanup to the main thread.
 */
package com.amplitude.android.engagement

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewTreeObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.amplitude.android.engagement.bridge.ContextManager
import com.amplitude.android.engagement.plugin.AmplitudeEngagementPlugin
import com.amplitude.android.engagement.plugin.ElementTapDetector
import com.amplitude.android.engagement.plugin.InactiveUserDetector
import com.amplitude.android.engagement.plugin.RageTapDetector
import com.amplitude.android.engagement.plugin.SmartInteractionsWindowCallback
import com.amplitude.android.engagement.types.Action
import com.amplitude.android.engagement.types.ButtonMeta
import com.amplitude.android.engagement.types.GuideOrSurvey
import com.amplitude.android.engagement.types.GuideOrSurveyItem
import com.amplitude.android.engagement.types.LinkAction
import com.amplitude.android.engagement.types.LinkOperation
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.types.SurveyResponse
import com.amplitude.android.engagement.types.TriggerEventPayload
import com.amplitude.android.engagement.ui.CarouselNavigationController
import com.amplitude.android.engagement.ui.NudgeViewManager
import com.amplitude.android.engagement.ui.debug.DebugOverlayManager
import com.amplitude.android.engagement.ui.theme.ThemeMode
import com.amplitude.android.engagement.util.LocalStorage
import com.amplitude.android.engagement.utils.json
import com.amplitude.core.events.BaseEvent
import com.amplitude.core.platform.Plugin
import com.amplitude.core.utilities.JSONUtil
import com.amplitude.quickjs.wrapper.JSCallFunction
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * The constructor keeps only a weak reference to the application context, not the passed context.
 * The init block below must assign contextManager and activityMonitorListener, because neither has
 * an initializer.
 */
open class AmplitudeEngagementImpl(context: Context, val apiKey: String, val options: AmplitudeInitOptions = AmplitudeInitOptions(), override val platform: DevelopmentPlatform = DevelopmentPlatform.android) : AmplitudeEngagement {
    /**
     * Every bridge call in this class goes through this object, so it must be assigned before
     * setupSmartInteractionCallbacks or any listener can fire.
     */
    internal var contextManager: ContextManager
    internal var localStorage: LocalStorage? = null

    
    /**
     * Weak, so this instance does not keep the application context alive. Use
     * getApplicationContext when a missing context must fail loudly, or
     * getApplicationContextOrNull when the caller can skip the work.
     */
    private var applicationContextRef = WeakReference<Context>(context.applicationContext)
    /**
     * Undoes the layout listener added by the most recent registerViewHierarchyMutationListener
     * call, so this instance watches at most one view tree at a time.
     */
    private var removeGlobalLayoutListener: (() -> Unit)? = null

    /**
     * Stores the JSCallFunction handles returned by addCallback, one per key. Adding the same key
     * again replaces the earlier handle.
     */
    internal var callbacks = mutableMapOf<String, JSCallFunction>()
    /**
     * Nudge view managers currently on screen. disposeAllActiveNudgeViews disposes every manager
     * here and then empties the map, and repositionPinNudges walks its values.
     */
    internal var activeNudgeViewManagers = mutableMapOf<Int, NudgeViewManager>()
    /**
     * Emptied together with activeNudgeViewManagers during cleanup.
     */
    internal var carouselNavigationControllers = mutableMapOf<Int, CarouselNavigationController>()
    /**
     * Remembers the last preview URI accepted by handleLinkIntent, so that delivering the same URI
     * again is ignored.
     */
    internal var lastUsedPreviewUri: Uri? = null

    // Debug overlay
    internal val debugOverlayManager: DebugOverlayManager by lazy {
        // Built on first use. performNativeCleanup calls hide on it, so the first disable or
        // shutdown creates it if nothing else has.
        DebugOverlayManager(this)
    }

    // Current simulation context, exposed read-only through simulationContext
    internal val _simulationContext = MutableStateFlow<SimulationContext?>(null)
    /**
     * Read-only view of _simulationContext. performNativeCleanup and restartDebugSession reset it
     * to null.
     */
    val simulationContext: StateFlow<SimulationContext?> = _simulationContext.asStateFlow()

    /**
     * Holds the options from the last boot that passed the user or device ID check. shutdown
     * clears it back to null.
     */
    private var lastBootOptions: AmplitudeBootOptions? = null

    // Smart interactions detectors
    private val rageTapDetector: RageTapDetector by lazy {
        // One detector per instance, unlike elementTapDetector in the companion object.
        RageTapDetector()
    }

    private val inactiveUserDetector: InactiveUserDetector by lazy {
        InactiveUserDetector()
    }

    
    // Care must be taken so that both window callback and restore callback are set on the same window. Don't mix.
    // The cleanup logic is designed so that *one* window is cleaned up per SDK instance.
    private var restoreOriginalWindowCallback: (() -> Unit)? = null

    
    /**
     * Used by executeLinkAction for ROUTER links. When this is null, those links open through an
     * ACTION_VIEW intent instead.
     */
    internal var router: ((String) -> Unit)? = null

    /**
     * Starts as Standalone, and nothing in this class changes it.
     */
    internal var installationType: InstallationType = InstallationType.Standalone

    /**
     * Only forwardEvent sets this, and it sets it to true before the event is sent to JS.
     */
    internal var hasForwardedEvent: Boolean = false
        private set

    internal var hasTrackedGuidesAndSurveysEvent: Boolean = false

    private var activityMonitorListener: ActivityMonitorListener

    /**
     * The order matters here. Logging is enabled first, so every later debug line follows
     * options.logLevel. ContextManager is then built before any listener or callback that
     * evaluates JS can run.
     */
    init {
        logger.enable(options.logLevel)
        localStorage = LocalStorage(context.applicationContext)
        // Registers the monitor with the context before this instance subscribes to it and reads
        // its current activity below.
        AmplitudeEngagementActivityMonitor.register(context)
        logger.debug { "AmplitudeEngagement initialized with API key: $apiKey" }

        contextManager = ContextManager(context.applicationContext, this)
        // This sets the detector callbacks before any window is wrapped, so the first tap already
        // has a handler.
        setupSmartInteractionCallbacks()

        // Register with this process's shared activity monitor singleton.
        activityMonitorListener = createActivityMonitorListener()
        // This only covers future activity changes. The two calls below handle the activity that
        // is already current when this instance is built.
        AmplitudeEngagementActivityMonitor.subscribe(activityMonitorListener)
        // If no activity is current yet, this does nothing.
        registerViewHierarchyMutationListener(AmplitudeEngagementActivityMonitor.activity)
        // Injection is actually reached only on the retry that this call schedules. The window is
        // therefore wrapped about 100 ms plus 1000 ms after construction.
        Handler(Looper.getMainLooper()).postDelayed({
            injectSmartInteractionsCallbackIfNeeded(AmplitudeEngagementActivityMonitor.activity)
        }, 100)

        // Must add process lifecycle observer on Main looper due to Lifecycle API restriction
        val engagementRef = WeakReference(this)
        val observer = LifecycleEventObserver { _, event ->
            val engagement = engagementRef.get() ?: return@LifecycleEventObserver
            if (event == Lifecycle.Event.ON_RESUME) {
                // Each time the whole process comes back to the foreground, pinned nudges are
                // placed again against the current layout.
                engagement.repositionPinNudges()
            }
        }
        addProcessLifecycleObserverOnMainThread(observer)

    }

    override fun getPlugin(): Plugin {
        // Each call returns a new AmplitudeEngagementPlugin bound to this instance.
        return AmplitudeEngagementPlugin(this)
    }

    
    internal fun getApplicationContext(): Context {
        // Throws IllegalStateException once the weakly held context has been collected.
        return applicationContextRef.get()
            ?: throw IllegalStateException("AmplitudeEngagement context is no longer available")
    }

    
    internal fun getApplicationContextOrNull(): Context? {
        return applicationContextRef.get()
    }

    @Synchronized
    override fun setCurrentActivity(activity: Activity?) {
        logger.debug { "setCurrentActivity called with: ${activity}" }
        // Only the React Native binding may push activities this way. Every other platform gets a
        // warning, and the monitor's own tracking stays unchanged.
        if (platform.sdk != SDKType.ReactNative) {
            logger.warn(
                "setCurrentActivity should only used by hybrid app binding. Please use AmplitudeEngagementActivityMonitor."
            )
            return
        }
        if (activity != null) {
            // A null activity is ignored; it does not clear the monitor's current activity.
            AmplitudeEngagementActivityMonitor.onActivityResumed(activity)
        }
    }

    private fun createActivityMonitorListener(): ActivityMonitorListener {
        return object : ActivityMonitorListener {
            /**
             * Runs for every activity the shared monitor reports. Each time, the layout listener
             * moves to the new activity's view tree at once, and window injection is scheduled
             * about 1.1 s later.
             */
            override fun onActivityChanged(activity: Activity) {
                logger.debug { "onActivityChanged called" }
                Handler(Looper.getMainLooper()).postDelayed({
                    injectSmartInteractionsCallbackIfNeeded(activity)
                }, 100)
                registerViewHierarchyMutationListener(activity)
            }
        }
    }

    private fun addProcessLifecycleObserverOnMainThread(observer: LifecycleEventObserver) {
        // Lifecycle.addObserver must be called on the main thread, so the registration is posted
        // there even when the constructor runs on another thread.
        Handler(Looper.getMainLooper()).post {
            ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
        }
    }

    private fun registerViewHierarchyMutationListener(activity: Activity?) {
        logger.debug { "registerViewHierarchyMutationListener called" }

        // If the activity, its window or its decor view is null, the previous listener stays
        // attached.
        activity?.window?.decorView?.viewTreeObserver?.let { viewTreeObserver ->
            logger.debug { "registerViewHierarchyMutationListener: Adding OnGlobalLayoutListener" }
            // The old listener is removed before the new one is added, so layout passes on an
            // earlier activity no longer publish mutations.
            removeGlobalLayoutListener?.invoke()
            removeGlobalLayoutListener = null
            val listener = ViewTreeObserver.OnGlobalLayoutListener {
                logger.debug { "viewHierarchyMutationListener: onGlobalLayout called" }
                // Fires on every layout pass of the decor view tree, and so can run often. Each
                // call only queues an asynchronous evaluation.
                contextManager.evaluateAsync("globalThis.viewHierarchyMutationActions.publishViewHierarchyMutation()")
            }

            viewTreeObserver.addOnGlobalLayoutListener(listener)
            removeGlobalLayoutListener = {
                viewTreeObserver.removeOnGlobalLayoutListener(listener)
            }
        }
    }

    
    /**
     * Debug sessions start from preview links. variantId is spliced into the snippet as a plain
     * number; for example, 42 becomes { nudge: { variantId: 42 } }.
     */
    internal fun startNudgeDebugSession(variantId: Int) {
        logger.debug { "startNudgeDebugSession called with variantId: $variantId" }

        Handler(Looper.getMainLooper()).post {
            // Nudges on screen are torn down on the main thread before JS starts the debug nudge,
            // so the two do not overlap.
            disposeAllActiveNudgeViews()
            contextManager.evaluateAsync(
                "window.engagement._startNudgeDebug({ nudge: { variantId: $variantId } })"
            ) { result, error ->
                logger.debug { "startNudgeDebugSession result: $result, error: $error" }
            }
        }
    }

    
    @Deprecated("Use handleLinkIntent instead")
    override fun handlePreviewLinkIntent(intent: Intent?): Boolean {
        logger.debug { "handlePreviewLinkIntent called with intent: $intent" }
        // only handle amp-* scheme links of the form "amp-...://gs/preview/$nudgeVariantId"
        if (intent == null || intent.scheme?.startsWith("amp-") != true) return false
        val uri = intent.data
        if (uri == null || uri.host != "gs") return false

        val path = uri.pathSegments ?: mutableListOf()
        if (path.getOrNull(0) != "preview") return false

        val nudgeVariantIdStr = path.getOrNull(1)
        val nudgeVariantId = nudgeVariantIdStr?.toIntOrNull() ?: return false

        startNudgeDebugSession(nudgeVariantId)
        return true
    }

    /**
     * Returns true only when a preview session is started or a share link is passed to JS. Any
     * other scheme, host or first path segment returns false.
     */
    override fun handleLinkIntent(intent: Intent?): Boolean {
        logger.debug { "handleLinkIntent called with intent: $intent" }
        if (intent == null) return false

        val uri = intent.data ?: return false
        // The scheme is read from the data URI here. An intent with no data returns false before
        // this check.
        if (uri.scheme?.startsWith("amp-") != true) return false
        if (uri.host != "gs") return false

        return when (uri.pathSegments?.getOrNull(0)) {
            "preview" -> {
                // handle same uri preview link
                if (uri == lastUsedPreviewUri) {
                    return false
                }
                // This is recorded before the id is parsed. A repeated URI with a non-numeric id
                // is therefore also rejected as a duplicate the second time.
                lastUsedPreviewUri = intent.data
                val nudgeVariantIdStr = uri.pathSegments?.getOrNull(1)
                val nudgeVariantId = nudgeVariantIdStr?.toIntOrNull()
                if (nudgeVariantId != null) {
                    startNudgeDebugSession(nudgeVariantId)
                    true
                } else {
                    false
                }
            }
            "share-link" -> {
                val gsKey = uri.getQueryParameter("gs-key")
                if (!gsKey.isNullOrBlank()) {
                    // The first character of the key is removed, so abc becomes the flag key bc,
                    // which is encoded as the JS string literal "bc".
                    val flagKey = gsKey.drop(1)
                    val flagKeyJSON = try {
                        json.encodeToString(flagKey) // JSON string e.g "\"my-flag-key\""
                    } catch (e: Exception) {
                        logger.warn("Failed to serialize to JSON string: ${e.message}")
                        // If encoding fails, the null is spliced into the snippet as the text
                        // null.
                        null
                    }
                    val bridgeCode = """
                        globalThis.shareLinkActions.handleShareLink($flagKeyJSON)
                    """.trimIndent()
                    contextManager.evaluateAsync(bridgeCode) { result, error ->
                        logger.debug { "handleShareLink result: $result, error: $error" }
                    }
                    // True means the share link was queued for JS, not that JS handled it
                    // successfully.
                    true
                } else {
                    false
                }
            }
            else -> false
        }

    }

    override fun boot(userId: String, deviceId: String?, autoRefreshIntervalSeconds: Int) {
        // Wraps the positional arguments into AmplitudeBootOptions. autoRefreshIntervalSeconds is
        // always passed on, so the override below never falls back to the init-time value.
        boot(AmplitudeBootOptions(
            userId,
            deviceId,
            autoRefreshIntervalSeconds = autoRefreshIntervalSeconds
        ))
    }

    override fun boot(options: AmplitudeBootOptions) {
        // At least one of the two IDs must be non-blank. Otherwise boot does nothing: no options
        // are stored and no JS runs.
        val hasUserId = !options.user.userId.isNullOrBlank()
        val hasDeviceId = !options.user.deviceId.isNullOrBlank()
        if (!hasUserId && !hasDeviceId) {
            logger.warn("User ID or Device ID must be set for targeting to work")
            return
        }

        lastBootOptions = options

        // Each ID becomes a JS string literal, or the bare word undefined when it is null or
        // cannot be encoded. For example, user-1 becomes "user-1".
        val userId = options.user.userId?.let {
            try {
                return@let json.encodeToString(it)
            } catch (e: Exception) {
                logger.warn("Failed to serialize to JSON string: ${e.message}")
                return@let null
            }
        } ?: "undefined"

        val deviceId = options.user.deviceId?.let {
            try {
                return@let json.encodeToString(it)
            } catch (e: Exception) {
                logger.warn("Failed to serialize to JSON string: ${e.message}")
                return@let null
            }
        } ?: "undefined"
        // The user properties map becomes a JSON object literal, such as {"plan":"pro"}, and is
        // spliced directly into the snippet.
        val userProperties = JSONObject(options.user.userProperties).toString()
        // In this method, options is the boot parameter, so this.options is needed to reach the
        // init-time AmplitudeInitOptions. The boot value takes precedence over it.
        val autoRefreshIntervalSeconds = options.autoRefreshIntervalSeconds ?: this.options.autoRefreshInterval

        // Set integrations to the ones submitted during boot on the integrations bridge
        contextManager.integrationsBridge.apply {
            // Integrations from the previous boot are cleared, so only this boot's list stays
            // registered on the bridge.
            clearIntegrations()
            options.integrations.forEach { addIntegration(it) }
        }

        logger.debug { "boot called with userId: $userId, deviceId: $deviceId, userProperties: $userProperties, autoRefreshIntervalSeconds: $autoRefreshIntervalSeconds" }

        // With an interval of 30, this becomes ", autoRefreshIntervalSeconds: 30" and is appended
        // after the integrations array. A null interval leaves the key out, so JS keeps its own
        // default.
        val maybeAutoRefreshIntervalSecondsString = autoRefreshIntervalSeconds?.let {
            ", autoRefreshIntervalSeconds: $it"
        } ?: ""

        // JS gets a single integration whose track callback passes each event back, as a JSON
        // string, through IntegrationsBridge.track.
        val bridgeCode = """
            window.engagement.boot({
                user: {
                    user_id: $userId,
                    device_id: $deviceId,
                    user_properties: $userProperties
                },
                integrations: [
                  {
                    track: (event) => {
                        IntegrationsBridge.track(JSON.stringify(event));
                    },
                  },
                ]$maybeAutoRefreshIntervalSecondsString
            })
            """.trimIndent()

        contextManager.evaluateAsync(bridgeCode) { result, error ->
            logger.debug { "boot result: $result, error: $error" }
        }
    }

    override fun shutdown() {
        logger.debug { "shutdown called" }
        // Shut down the JS side first, then clean up native UI on the main thread.
        contextManager.evaluateAsync("window.engagement.shutdown()")
        Handler(Looper.getMainLooper()).post {
            performNativeCleanup()
        }

        // This is cleared at once, on the calling thread, before the posted cleanup runs.
        lastBootOptions = null
    }

    override fun enable() {
        logger.debug { "enable called" }
        val bridgeCode = """
            window.engagement.enable()
        """.trimIndent()

        // enable only calls JS. Nothing here re-creates the nudge views that disable removed.
        contextManager.evaluateAsync(bridgeCode) { result, error ->
            logger.debug { "enable result: $result, error: $error" }
        }
    }

    override fun disable() {
        logger.debug { "disable called" }
        // Disable the JS side first, then clean up native UI on the main thread.
        contextManager.evaluateAsync("window.engagement.disable()")
        // disable runs the same native cleanup as shutdown, but it keeps lastBootOptions.
        Handler(Looper.getMainLooper()).post {
            performNativeCleanup()
        }
    }

    
    /**
     * Runs on the main thread, both from disable and shutdown. resetSmartInteractions at the end
     * also schedules the window to be wrapped again, so tap detection is restarted here rather
     * than left off.
     */
    private fun performNativeCleanup() {
        disposeAllActiveNudgeViews()
        debugOverlayManager.hide()
        _simulationContext.value = null
        resetSmartInteractions()
    }

    private fun disposeAllActiveNudgeViews() {
        // The loop goes over a copy, so changes that a dispose call might make to
        // activeNudgeViewManagers cannot disturb the iteration.
        val nudgeManagersToCleanup = activeNudgeViewManagers.toMap()

        nudgeManagersToCleanup.forEach { (_, nudgeViewManager) ->
            try {
                nudgeViewManager.dispose()
            } catch (e: Exception) {
                // Each dispose is guarded separately, so one failing manager does not stop the
                // others from being disposed or the maps from being cleared.
                logger.error("Error cleaning up nudge view manager during cleanup: ${e.message}")
            }
        }

        activeNudgeViewManagers.clear()
        carouselNavigationControllers.clear()
    }

    override fun setThemeMode(themeMode: ThemeMode) {
        logger.debug { "setThemeMode called with: $themeMode" }

        // If encoding fails, the snippet becomes setThemeMode(null).
        val themeModeNameJSON = try {
            json.encodeToString(themeMode.mode)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        }

        // For example, a mode of dark is sent as window.engagement.setThemeMode("dark").
        val bridgeCode = "window.engagement.setThemeMode($themeModeNameJSON)"

        contextManager.evaluateAsync(bridgeCode) { result, error ->
            logger.debug { "setThemeMode result: $result, error: $error" }
        }
    }

    public override fun setRouter(router: (String) -> Unit) {
        logger.debug { "setRouter called with: $router" }
        // The router is read when executeLinkAction is called, not when its posted work runs.
        this.router = router
    }

    public override fun unsetRouter() {
        this.router = null
    }

    override fun reset(key: String, stepIndex: Int) {
        logger.debug { "reset called with: key: $key, stepIndex: $stepIndex" }

        // The key becomes a quoted JS string, such as "tour"; stepIndex 2 becomes 2. If either
        // value fails to encode, null is spliced in, and the call is still made.
        val keyJSON = try {
            json.encodeToString(key)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        }

        val stepIndexJSON = try {
            json.encodeToString(stepIndex)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        }

        val bridgeCode = """
            window.engagement.gs.reset($keyJSON, $stepIndexJSON)
        """.trimIndent()

        contextManager.evaluateAsync(bridgeCode) { result, error ->
            logger.debug { "reset result: $result, error: $error" }
        }
    }

    override fun list(): List<GuideOrSurvey> {
        logger.debug { "list called" }
        // This evaluates synchronously so it can return a value. A text result of null or
        // undefined, or any evaluation or decoding error, gives an empty list.
        return try {
            val result = contextManager.evaluate(
                "JSON.stringify(window.engagement.gs.list())"
            ).toString()

            if (result != "null" && result != "undefined") {
                // Unknown JSON keys are ignored, so extra fields from JS do not break decoding.
                val json = Json { ignoreUnknownKeys = true }
                json.decodeFromString<List<GuideOrSurvey>>(result)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            logger.error("Failed to decode list of guides or surveys: ${e.message}")
            emptyList()
        }
    }

    /**
     * JS items are mapped into GuideOrSurvey, with every entry marked "active". The step is
     * lifeCycleState.currentStep, or 0 when that is missing.
     */
    internal fun getAllGuidesAndSurveys(): List<GuideOrSurvey> {
        logger.debug { "getAllGuidesAndSurveys called" }
        return try {
            val result = contextManager.evaluate(
                "JSON.stringify(window.engagement.gs.getAllGuidesAndSurveys())"
            )?.toString() ?: return emptyList()

            if (result == "null" || result == "undefined") {
                emptyList()
            } else {
                val json = Json { ignoreUnknownKeys = true }
                val items = json.decodeFromString<List<GuideOrSurveyItem>>(result)
                items.map { item ->
                    GuideOrSurvey(
                        item.variantId,
                        item.title,
                        "active",
                        item.lifeCycleState?.currentStep ?: 0
                    )
                }
            }
        } catch (e: Exception) {
            logger.error("Failed to decode getAllGuidesAndSurveys result: ${e.message}")
            emptyList()
        }
    }

    override fun show(key: String, stepIndex: Int) {
        logger.debug { "show called with: key: $key, stepIndex: $stepIndex" }

        // Same encoding as reset. A failed encoding sends null in that argument and still calls
        // JS.
        val keyJSON = try {
            json.encodeToString(key)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        }

        val stepIndexJSON = try {
            json.encodeToString(stepIndex)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        }

        val bridgeCode = """
            window.engagement.gs.show($keyJSON, $stepIndexJSON)
        """.trimIndent()

        contextManager.evaluateAsync(bridgeCode) { result, error ->
            logger.debug { "show result: $result, error: $error" }
        }
    }

    override fun screen(screenName: String) {
        logger.debug { "screen called with: screenName: $screenName" }
        // The screen name is sent as the location href, with empty pathname and search. For
        // example, Home becomes {"href":"Home","pathname":"","search":""}.
        val locationJSON = JSONObject()
        locationJSON.put("href", screenName)
        locationJSON.put("pathname", "")
        locationJSON.put("search", "")

        val bridgeCode = """
            globalThis.locationActions.setLocation($locationJSON)
        """.trimIndent()

        contextManager.evaluateAsync(bridgeCode) { result, error ->
            logger.debug { "screen result: $result, error: $error" }
        }

        // Reposition pin nudges for the new screen, now and again after a delay
        Handler(Looper.getMainLooper()).post {
            repositionPinNudges()
        }

        Handler(Looper.getMainLooper()).postDelayed({
            repositionPinNudges()
        }, 1000)
    }

    override fun closeAll() {
        logger.debug { "closeAll called" }
        val bridgeCode = """
            window.engagement.gs.closeAll()
        """.trimIndent()

        contextManager.evaluateAsync(bridgeCode) { result, error ->
            logger.debug { "closeAll result: $result, error: $error" }
        }
    }

    override fun refresh() {
        logger.debug { "refresh called" }

        val bridgeCode = """
            window.engagement.refresh()
        """.trimIndent()

        contextManager.evaluateAsync(bridgeCode) { result, error ->
            logger.debug { "refresh result: $result, error: $error" }
        }
    }

    override fun setAutoRefreshInterval(seconds: Int) {
        logger.debug { "setAutoRefreshInterval called with: $seconds" }

        // seconds is spliced in as a bare integer, so 60 becomes setAutoRefreshInterval(60).
        val bridgeCode = """
            window.engagement.setAutoRefreshInterval($seconds)
        """.trimIndent()

        contextManager.evaluateAsync(bridgeCode) { result, error ->
            logger.debug { "setAutoRefreshInterval result: $result, error: $error" }
        }
    }

    override fun forwardEvent(event: BaseEvent) {
        logger.debug { "forwardEvent called with: $event" }
        // This is set before the bridge call, so it stays true even if JS then fails.
        hasForwardedEvent = true

        // The event is spliced in as a JSON object literal, built by JSONUtil from the BaseEvent.
        val eventJson = JSONUtil.eventToJsonObject(event)
        val bridgeCode = "window.engagement.forwardEvent($eventJson)"
        contextManager.evaluateAsync(bridgeCode) { result, error ->
            logger.debug { "forwardEvent result: $result, error: $error" }
        }
    }

    override fun addCallback(key: String, func: () -> Unit) {
        logger.debug { "addCallback called with key: $key" }

        // The executor is evaluated with a result. If it yields null, nothing is stored and the
        // earlier callback for this key, if any, stays in place.
        val executor = contextManager.evaluateWithResult(AddCallbackExecutor(key, func)) ?: return

        callbacks[key] = executor
    }

    override fun publishViewHierarchyMutation() {
        logger.debug("Publishing view hierarchy mutation")

        val bridgeCode = "globalThis.viewHierarchyMutationActions.publishViewHierarchyMutation()"
        // Queues the same JS call as the global-layout listener, without waiting for a result.
        contextManager.evaluateAsync(bridgeCode)
    }

    override fun repositionPinNudges() {
        // Every active nudge view manager repositions its nudges. This runs on whatever thread
        // calls it; the internal callers post to the main thread first.
        activeNudgeViewManagers.values.forEach { it.repositionNudges() }
    }

    internal fun dismissNudge(nudge: Nudge) {
        logger.debug { "dismissNudge called with: $nudge" }

        // Unlike show and reset, the nudge actions return without calling JS when encoding fails,
        // instead of sending null.
        val nudgeJSON = try {
            json.encodeToString(nudge)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        } ?: return

        val bridgeCode = """
            globalThis.nudgeActions.dismissNudge($nudgeJSON)
        """.trimIndent()

        contextManager.evaluateAsync(bridgeCode)
    }

    internal fun closeNudgeWithoutReactivation(nudge: Nudge) {
        logger.debug { "closeNudgeWithoutReactivation $nudge" }

        val nudgeJSON = try {
            json.encodeToString(nudge)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        } ?: return

        val bridgeCode = """
            globalThis.nudgeActions.closeNudgeWithoutReactivation($nudgeJSON)
        """.trimIndent()

        contextManager.evaluateAsync(bridgeCode)
    }

    internal fun closeNudge(nudge: Nudge) {
        logger.debug { "closeNudge called $nudge" }

        val nudgeJSON = try {
            json.encodeToString(nudge)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        } ?: return

        val bridgeCode = """
            globalThis.nudgeActions.closeNudge($nudgeJSON)
        """.trimIndent()

        contextManager.evaluateAsync(bridgeCode)
    }

    /**
     * Both meta and action must encode, or no call is made. A null action still encodes
     * successfully, to the JSON text null.
     */
    internal fun execNudgeAction(variantId: Int, action: Action?, meta: ButtonMeta) {
        logger.debug { "execNudgeAction called with variantId: $variantId, action: $action, meta: $meta" }

        val metaJSON = try {
            json.encodeToString(meta)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        } ?: return

        val actionJSON = try {
            // The explicit Action? type argument lets a null action be serialized instead of
            // rejected.
            json.encodeToString<Action?>(action)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        } ?: return

        val bridgeCode = """
            globalThis.nudgeActions.execNudgeAction($variantId, $actionJSON, $metaJSON)
        """.trimIndent()

        contextManager.evaluateAsync(bridgeCode) { result, error ->
            logger.debug { "execNudgeAction result: $result, error: $error" }
        }
    }

    /**
     * Opens a link: through the app's router for router links when one is set, otherwise in a
     * browser.
     */
    internal fun executeLinkAction(linkAction: LinkAction) {
        logger.debug { "executeLinkAction called with: $linkAction" }
        // The router is copied before posting, so a later unsetRouter does not affect a link that
        // is already queued.
        val router = router
        Handler(Looper.getMainLooper()).post {
            // A ROUTER link with no router set falls through to the ACTION_VIEW intent below.
            if (linkAction.operation == LinkOperation.ROUTER && router != null) {
                router(linkAction.value)
                return@post
            }
            // The current activity is preferred. Without it, the application context is used, and
            // with neither the link is dropped.
            val context = AmplitudeEngagementActivityMonitor.activity ?: getApplicationContextOrNull() ?: return@post
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(linkAction.value))
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an Activity.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                // When no app can handle the URI, the error is logged instead of thrown.
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                logger.error("No activity found to open link: ${linkAction.value}")
            }
        }
    }

    /**
     * Runs JS synchronously and returns the action it computes. The result is null if the
     * evaluation yields no text or the text does not decode as an Action.
     */
    internal fun determineAction(
        step: NudgeStep,
        buttonMeta: ButtonMeta,
        surveyResponse: SurveyResponse?
    ): Action? {

        logger.debug { "determineAction called with step: $step, buttonMeta: $buttonMeta, surveyResponse: $surveyResponse" }

        val stepStr = try {
            json.encodeToString(step)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        }

        val buttonMetaStr = try {
            json.encodeToString(buttonMeta)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        }

        // A missing survey response is passed to JS as undefined, not null.
        val surveyResponseStr = surveyResponse?.toJSONString() ?: "undefined"

        val jsCode = """
            JSON.stringify(globalThis.nudgeActions.determineAction($stepStr, $buttonMetaStr, $surveyResponseStr))
        """.trimIndent()

        // The JS result is JSON text, because the snippet wraps it in JSON.stringify, and it is
        // decoded into Action below.
        val actionJsonStr = contextManager.evaluateWithResult { jsContext ->
            jsContext.evaluate(jsCode)?.toString()
        }
        if (actionJsonStr == null) return null

        return try {
            json.decodeFromString<Action>(actionJsonStr)
        } catch (e: Exception) {
            logger.warn("Failed to deserialize from JSON string: ${e.message}")
            null
        }
    }

    internal fun updateSurveyResponse(variantId: Int, surveyResponse: SurveyResponse?) {
        logger.debug { "updateSurveyResponse called with variantId: $variantId, surveyResponse: $surveyResponse" }

        // A null survey response becomes undefined in the JS call.
        val surveyResponseJSON = surveyResponse?.toJSONString() ?: "undefined"

        val bridgeCode = """
            globalThis.nudgeActions.updateSurveyResponse($variantId, $surveyResponseJSON)
        """.trimIndent()

        contextManager.evaluateAsync(bridgeCode)
    }

    internal fun handleLinkTap(variantId: Int, stepIndex: Int, url: String?) {
        logger.debug { "handleLinkTap called with variantId: $variantId, stepIndex: $stepIndex, url: $url" }

        var urlJson = "undefined"
        if (url != null) {
            urlJson = try {
                json.encodeToString(url)
            } catch (e: Exception) {
                logger.warn("Failed to serialize to JSON string: ${e.message}")
                null
            } ?: "undefined"
        }

        val bridgeCode = """
            globalThis.nudgeActions.handleLinkTap($variantId, $stepIndex, $urlJson)
        """.trimIndent()

        contextManager.evaluateAsync(bridgeCode)
    }

    override fun updateLanguage(locale: String) {
        logger.debug { "updateLanguage called with: $locale" }

        val localeJSON = try {
            json.encodeToString(locale)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        }

        val bridgeCode = "window.engagement.updateLanguage($localeJSON)"
        // This uses the synchronous evaluate instead of evaluateAsync, and ignores its result.
        contextManager.evaluate(bridgeCode)
    }

    internal fun stopDebugSession() {
        logger.debug { "stopDebugSession called" }
        val bridgeCode = "globalThis.nudgeActions.stopDebugSession()"
        contextManager.evaluateAsync(bridgeCode)
    }

    internal fun restartDebugSession() {
        logger.debug { "restartDebugSession called" }
        // The native simulation context is cleared before JS restarts the session.
        // stopDebugSession leaves it unchanged.
        _simulationContext.value = null
        val bridgeCode = "globalThis.nudgeActions.restartDebugSession()"
        contextManager.evaluateAsync(bridgeCode)
    }

    internal fun forceTriggerSingleNudge(nudge: Nudge, triggerEventPayload: TriggerEventPayload) {
        logger.debug { "forceTriggerSingleNudge called with nudge: $nudge, triggerEventPayload: $triggerEventPayload" }

        // Both values must encode, or the trigger is dropped without calling JS.
        val nudgeJSON = try {
            json.encodeToString(nudge)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        } ?: return

        val triggerEventPayloadJSON = try {
            json.encodeToString(triggerEventPayload)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        } ?: return

        val bridgeCode = """
            globalThis.nudgeActions.forceTriggerSingleNudge($nudgeJSON, $triggerEventPayloadJSON)
        """.trimIndent()

        contextManager.evaluateAsync(bridgeCode)
    }

    internal fun sendDirectedTrigger(nudge: Nudge, triggerEventPayload: TriggerEventPayload) {
        logger.debug { "sendDirectedTrigger called with nudge: $nudge, triggerEventPayload: $triggerEventPayload" }

        // Same encoding rules as forceTriggerSingleNudge, but calls the sendDirectedTrigger action
        // in JS.
        val nudgeJSON = try {
            json.encodeToString(nudge)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        } ?: return

        val triggerEventPayloadJSON = try {
            json.encodeToString(triggerEventPayload)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        } ?: return

        val bridgeCode = """
            globalThis.nudgeActions.sendDirectedTrigger($nudgeJSON, $triggerEventPayloadJSON)
        """.trimIndent()

        contextManager.evaluateAsync(bridgeCode)
    }

    internal fun toggleBypassCustomThrottles() {
        logger.debug { "toggleBypassCustomThrottles called" }
        // The toggle state lives entirely in JS; this only flips it.
        val bridgeCode = "globalThis.nudgeActions.toggleBypassCustomThrottles()"
        contextManager.evaluateAsync(bridgeCode)
    }

    /**
     * This unwraps the window and resets the detectors, then registers the callbacks again and
     * wraps the current activity's window again.
     */
    override fun resetSmartInteractions() {
        logger.debug { "resetSmartInteractions called" }
        // Unwraps the window that this instance last wrapped, if any. The invoked closure also
        // clears itself.
        restoreOriginalWindowCallback?.invoke()

        rageTapDetector.resetState()
        inactiveUserDetector.resetState()
        // elementTapDetector is shared by the whole process, so this also resets tap state for
        // every other instance.
        elementTapDetector.resetState()

        setupSmartInteractionCallbacks()
        // A null activity makes injection use the monitor's current activity. It still waits for
        // the 1000 ms retry.
        injectSmartInteractionsCallbackIfNeeded(null)
    }

    /**
     * Each detector callback posts to the main thread before it evaluates JS. Because
     * elementTapDetector is shared, the last instance to run this method owns its element tap
     * callback.
     */
    private fun setupSmartInteractionCallbacks() {
        // Set up rage tap callback
        rageTapDetector.rageTapCallback = { tapCount ->
            logger.debug("Rage tap detected ($tapCount taps)")
            Handler(Looper.getMainLooper()).post {
                // Published once for each detected rage tap; tapCount is only logged.
                contextManager.evaluateAsync("window.engagement._.messageBus.publish('rage_click')")
            }
        }

        // Set up inactive user callback
        inactiveUserDetector.inactiveUserCallback = {
            Handler(Looper.getMainLooper()).post {
                // Publishes user_inactive with no payload when the inactive-user detector fires.
                contextManager.evaluateAsync("window.engagement._.messageBus.publish('user_inactive')")
            }
        }

        // Set up element tap callback
        elementTapDetector.elementTapCallback = { identifier ->
            Handler(Looper.getMainLooper()).post {
                // Identifier as a quoted JS string literal
                val identifierJSON = JSONObject.quote(identifier)
                // Publish a "click" event (not "tap")
                val eventData = """
                        // Publish a "click" event (not "tap")
                        window.engagement._.messageBus.publish('click', {
                            event: {
                                type: 'click',
                                target: { identifier: $identifierJSON }
                            }
                        });

                        console.log('Published click event for identifier: ' + $identifierJSON);
                    """
                // JSONObject.quote escapes the identifier into a JS string literal, so an
                // identifier like a"b is sent as "a\"b".
                contextManager.evaluateAsync(eventData)
            }
        }
    }

    
    /**
     * The first call for an activity only schedules a retry 1000 ms later, and the retry does the
     * actual wrapping. From the constructor or an activity change, wrapping therefore happens
     * about 1.1 s after the event.
     */
    private fun injectSmartInteractionsCallbackIfNeeded(activity: Activity?, isRetry: Boolean = false) {
        val currentActivity = activity ?: AmplitudeEngagementActivityMonitor.activity
        if (currentActivity == null) {
            logger.warn("No activity available for smart interactions injection")
            return
        }

        if (!isRetry) {
            // The first call only schedules a delayed retry;
            // the injection itself happens on the retry.
            Handler(Looper.getMainLooper()).postDelayed(
                { injectSmartInteractionsCallbackIfNeeded(currentActivity, isRetry = true) }, 1000)
            return
        }

        // The activity captured on the first call is used, even if a different activity has become
        // current by the time of the retry.
        val window = currentActivity.window

        if (window == null) {
            logger.warn("Failed to find window for smart interactions injection")
            return
        }

        // Any SmartInteractionsWindowCallback counts here, including one installed by another
        // instance, so a window is never wrapped twice.
        if (window.callback is SmartInteractionsWindowCallback) {
            // Already injected in this window, no need to repeat
            return
        }

        // there's an original one to clean up, so clean that up first
        restoreOriginalWindowCallback?.invoke()

        // Hold the original callback as a weak reference.
        val originalWindowCallbackRef = WeakReference(window.callback)

        // The original callback is read straight away. If it is null, no wrapper is installed and
        // no restore closure is set.
        val originalWindowCallback = originalWindowCallbackRef.get()
        if (originalWindowCallback != null) {

            window.callback = SmartInteractionsWindowCallback(
                originalWindowCallback
            ) { tapData ->
                rageTapDetector.handleTap(tapData)
                // For each tap the order is: rage-tap check, then restarting the inactivity timer,
                // then element-tap handling.
                inactiveUserDetector.startOrRestartInactivityDetector()
                elementTapDetector.handleTap(tapData)
            }

            // The restore closure captures this window and its original callback. That is why
            // wrapping and restoring must always refer to the same window.
            restoreOriginalWindowCallback = {
                if (window.callback is SmartInteractionsWindowCallback) {
                    // The original is restored only while a SmartInteractionsWindowCallback is
                    // still installed. If something else has replaced the wrapper, that callback
                    // is left in place.
                    window.callback = originalWindowCallback
                }
                restoreOriginalWindowCallback = null
            }

            logger.debug("Injected smart interactions window callback successfully")
        }
    }

    companion object {
        /**
         * This detector lives in the companion, so every instance in the process shares it.
         * resetState and the elementTapCallback set by any instance act on the same object. The
         * rage-tap and inactive-user detectors are per instance.
         */
        internal val elementTapDetector: ElementTapDetector by lazy {
            // Created on first use by any instance, and then reused by every instance in the
            // process.
            ElementTapDetector()
        }

        /**
         * Shared by all instances. Each constructor calls enable on it with its own
         * options.logLevel.
         */
        internal val logger: AmplitudeLogger = DefaultLogger()
    }
}
