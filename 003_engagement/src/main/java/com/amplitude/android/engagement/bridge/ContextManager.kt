/*
 * Runs a QuickJS engine on one dedicated handler thread and lets other threads run script on it.
 * The constructor blocks until the JS thread has created the context, built and registered the
 * native bridges, and evaluated the bundled script with the platform name, API key and options. A
 * throw while setting up the context or bridges stops the thread and is rethrown to the caller,
 * while an exception inside the bundle load is only logged. After that, evaluate and
 * evaluateWithResult run at once on the JS thread or else post and wait, the block form of
 * evaluate and evaluateAsync post without waiting, and destroy closes the context and stops the
 * thread.
 */
package com.amplitude.android.engagement.bridge

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Base64
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.AmplitudeEngagementImpl.Companion.logger
import com.amplitude.android.engagement.bridge.handlers.FetchHandler
import com.amplitude.android.engagement.bridge.handlers.HideDebugToolbarHandler
import com.amplitude.android.engagement.bridge.handlers.IsElementVisibleHandler
import com.amplitude.android.engagement.bridge.handlers.ShowDebugToolbarHandler
import com.amplitude.android.engagement.utils.json
import com.amplitude.android.quickjs.QuickJSLoader
import com.amplitude.quickjs.wrapper.QuickJSContext
import java.security.SecureRandom
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import kotlinx.serialization.encodeToString

@Suppress("LongParameterList", "TooManyFunctions")
internal class ContextManager(
    private val context: Context,
    private val engagement: AmplitudeEngagementImpl
) {
    /**
     * A single thread owns the QuickJS context, and every evaluation is routed onto it. It starts
     * in the constructor and stops in destroy(), or at once when the constructor fails.
     */
    private val jsThread = HandlerThread("JSThread").apply { start() }
    /**
     * Comparing Looper.myLooper() with this handler's looper is how each evaluate method decides
     * between running directly and posting here.
     */
    internal val jsHandler = Handler(jsThread.looper)

    private var _jsContext: QuickJSContext? = null
    /**
     * Every read while the backing field is still null logs a warning, and callers then skip their
     * work; destroy does not reset the field.
     */
    internal val jsContext: QuickJSContext?
        get() {
            if (_jsContext == null) {
                logger.warn(
                    "jsContext is null but expected it to be non-null; maybe initialization failed?"
                )
            }
            return _jsContext
        }

    private lateinit var globalBridge: NativeBridge
    private lateinit var nudgeServicesBridge: NativeBridge
    private lateinit var timerBridge: TimerBridge
    private val consoleBridge: ConsoleBridge = ConsoleBridge()
    private lateinit var localStorageBridge: LocalStorageBridge
    private lateinit var sessionStorageBridge: SessionStorageBridge

    /**
     * Reading this before initialization has assigned it throws
     * UninitializedPropertyAccessException, as with every lateinit field here.
     */
    internal lateinit var integrationsBridge: IntegrationsBridge

    /**
     * Field initializers run before the init block, so this bridge already exists when
     * initialization registers it with the context, even though it is built on the constructing
     * thread rather than the JS thread.
     */
    private val simulationBridge: SimulationBridge = SimulationBridge(this, engagement)

    init {
        // Initialize everything on the JS thread
        initializeOnJSThread()
    }

    private fun initializeOnJSThread() {
        // The latch and the error reference carry the outcome from the JS thread back to the
        // constructor; counting down in finally lets await return even when setup throws.
        val initLatch = CountDownLatch(1)
        val error = AtomicReference<Throwable?>(null)

        jsHandler.post {
            try {
                QuickJSLoader.init()
                // The context is created on the JS thread so that this thread is the only one that
                // ever touches it.
                _jsContext = QuickJSContext.create()

                // Now it's safe to initialize these bridges since jsContext exists
                globalBridge = NativeBridge(this)
                nudgeServicesBridge = NativeBridge(this, "nudgeServices")
                timerBridge = TimerBridge(this)
                localStorageBridge = LocalStorageBridge(this, engagement)
                sessionStorageBridge = SessionStorageBridge(this)
                integrationsBridge = IntegrationsBridge(this)

                // The bundle is evaluated only after the bridges and console are registered, so
                // its code can reach them while it loads.
                registerGlobalBridge()
                registerNudgeServicesBridge()
                simulationBridge.registerWithContext()
                loadJSBundle()
            } catch (e: Throwable) {
                logger.error("Failed to load bundle", e)
                error.set(e)
            } finally {
                initLatch.countDown()
            }
        }

        try {
            // Wait for initialization
            initLatch.await()
        } catch (e: InterruptedException) {
            logger.error("Interrupted while waiting for bundle initialization", e)
            // Rethrowing here leaves the posted setup task queued, so it may still run on the JS
            // thread.
            throw e
        }
        // Check if initialization failed; the JS thread is not used again
        error.get()?.let {
            // quitSafely lets messages already queued finish before the looper stops, and then the
            // original error reaches the caller.
            jsThread.quitSafely()
            throw it
        }
    }

    private fun registerGlobalBridge() {
        // Its handlers are registered before the async bridge itself is added to the global
        // bridge.
        val fetchBridge =
            AsyncNativeBridge(this).apply {
                // Register handlers first.
                registerHandler(FetchHandler())
                registerHandler(ShowDebugToolbarHandler(engagement))
                registerHandler(HideDebugToolbarHandler(engagement))
                registerHandler(IsElementVisibleHandler())
            }
        globalBridge.register(fetchBridge)

        globalBridge.apply {
            register("base64Encode") { args ->
                if (args.isEmpty()) return@register ""
                // A null argument is encoded as the text "null"; for example "hi" gives the UTF-8
                // bytes 0x68 0x69 and the result "aGk=".
                val input = args[0]?.toString() ?: "null"
                Base64.encodeToString(input.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            }
            register("base64Decode") { args ->
                if (args.isEmpty()) return@register ""
                if (args[0] == null) return@register ""
                val input = args[0].toString().trim()
                try {
                    val decodedBytes = Base64.decode(input, Base64.DEFAULT)
                    // The result is the decoded bytes as lowercase hex, not as text: "aGk="
                    // decodes to 0x68 0x69 and returns "6869"; input that is not valid Base64
                    // makes decode throw and yields an empty string.
                    decodedBytes.joinToString("") { "%02x".format(it) }
                } catch (e: Exception) {
                    ""
                }
            }
            register("getRandomBase64") { args ->
                if (args.isEmpty()) return@register ""
                try {
                    // The argument's string form must parse as an integer, so a form such as
                    // "16.0" or a negative count ends in the catch and returns an empty string; 16
                    // gives 16 random bytes and a 24-character result.
                    val byteLength = args[0].toString().toInt()
                    val randomBytes = ByteArray(byteLength)
                    val secureRandom = SecureRandom()
                    secureRandom.nextBytes(randomBytes)
                    Base64.encodeToString(randomBytes, Base64.NO_WRAP)
                } catch (e: Exception) {
                    ""
                }
            }
        }
        jsContext?.setConsole(consoleBridge)
    }

    private fun registerNudgeServicesBridge() {
        createNudgeServices(engagement).forEach { handler -> nudgeServicesBridge.register(handler) }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun loadJSBundle() {
        try {
            val platform = engagement.platform.sdk.type
            // The platform type is placed inside a single-quoted script literal as a global the
            // bundle can read.
            jsContext?.evaluate("__GS_PLATFORM__ = '$platform';")

            val jsBundle = context.assets.open("engagement.js").bufferedReader().use { it.readText() }
            jsContext?.evaluateModule(jsBundle)

            jsContext?.let { context ->
                val options = engagement.options
                val jsonOptions =
                    try {
                        json.encodeToString(options)
                    } catch (e: Exception) {
                        logger.warn("Failed to serialize to JSON string: ${e.message}")
                        null
                    }
                // When serialization fails the second argument becomes the script literal null, so
                // init still runs, just without options.
                context.evaluate("window.engagement.init(\"${engagement.apiKey}\", $jsonOptions)")
            }
        } catch (e: Exception) {
            logger.error("Failed to load JS bundle", e)
        }
    }

    fun evaluate(js: String): Any? {
        // On the JS thread the script runs inline and its exceptions reach the caller directly.
        return if (Looper.myLooper() == jsThread.looper) {
            // If we're already on the JS thread, we can evaluate directly
            jsContext?.evaluate(js)
        } else {
            // If we're on a different thread, we need to synchronize
            val latch = CountDownLatch(1)
            val result = AtomicReference<Any?>()
            val exception = AtomicReference<Exception?>()

            jsHandler.post {
                try {
                    result.set(jsContext?.evaluate(js))
                } catch (e: Exception) {
                    exception.set(e)
                } finally {
                    latch.countDown()
                }
            }

            try {
                latch.await()
                // An exception caught on the JS thread is rethrown here on the calling thread; an
                // interrupted wait returns null instead.
                exception.get()?.let { throw it }
                result.get()
            } catch (e: InterruptedException) {
                logger.error("Interrupted while waiting for evaluation", e)
                null
            }
        }
    }

    /**
     * Evaluate JS context operations. The block receives the current jsContext and should perform
     * all JS operations within it.
     */
    fun evaluate(block: (QuickJSContext) -> Unit) {
        // Without a context the block is dropped silently and never runs.
        val context = jsContext ?: return

        if (Looper.myLooper() == jsThread.looper) {
            // If we're already on the JS thread, we can execute directly
            block(context)
        } else {
            // If we're on a different thread, post the block to the JS thread without waiting;
            // nobody waits for it, so its exceptions are logged there.
            jsHandler.post {
                try {
                    block(context)
                } catch (e: Exception) {
                    logger.error("Error while evaluating on the JS thread", e)
                }
            }
        }
    }

    /**
     * Evaluate JS context operations and return a result. The block receives the current jsContext
     * and should perform all JS operations within it.
     */
    fun <T> evaluateWithResult(block: (QuickJSContext) -> T): T? {
        // A null return can mean either a missing context or a block that itself returned null.
        val context = jsContext ?: return null

        return if (Looper.myLooper() == jsThread.looper) {
            // If we're already on the JS thread, we can execute directly
            block(context)
        } else {
            // If we're on a different thread, we need to synchronize
            val latch = CountDownLatch(1)
            val result = AtomicReference<T?>()
            val exception = AtomicReference<Exception?>()

            jsHandler.post {
                try {
                    // Exceptions from the block are stored and rethrown on the waiting thread
                    // after the latch opens.
                    result.set(block(context))
                } catch (e: Exception) {
                    exception.set(e)
                } finally {
                    latch.countDown()
                }
            }

            try {
                latch.await()
                exception.get()?.let { throw it }
                result.get()
            } catch (e: InterruptedException) {
                logger.error("Interrupted while waiting for evaluation", e)
                null
            }
        }
    }

    fun evaluateAsync(
        js: String,
        onComplete: ((Any?, Exception?) -> Unit)? = null
    ) {
        val context = jsContext ?: return
        // This never blocks the caller; onComplete is invoked on the JS thread, and it is not
        // invoked at all when the context is missing.
        jsHandler.post {
            try {
                val result = context.evaluate(js)
                onComplete?.invoke(result, null)
            } catch (e: Exception) {
                onComplete?.invoke(null, e)
            }
        }
    }

    fun destroy() {
        val context = jsContext ?: return
        // Closing is posted rather than done directly, so work queued before destroy still runs
        // against an open context.
        jsHandler.post {
            @Suppress("TooGenericExceptionCaught", "SwallowedException")
            try {
                context.close()
            } catch (e: Exception) {
                logger.error("Error closing context")
            }
        }
        // quitSafely lets the queued close run before the looper stops, and destroy returns
        // without waiting for either.
        jsThread.quitSafely()
    }
}
