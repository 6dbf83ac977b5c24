/*
 * Builds an engagement instance behind one interface. The companion's invoke asks SDKSettings
 * whether a no-op stub should be used; if so it returns that stub, otherwise it calls the factory
 * for the real implementation. Any Throwable from the factory is logged and also yields a stub, so
 * callers get an AmplitudeEngagement either way.
 */
package com.amplitude.android.engagement

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.amplitude.android.engagement.types.GuideOrSurvey
import com.amplitude.android.engagement.ui.theme.ThemeMode
import com.amplitude.android.engagement.util.SDKSettings
import com.amplitude.core.events.BaseEvent
import com.amplitude.core.platform.Plugin

/**
 * Both AmplitudeEngagementImpl and AmplitudeEngagementNoOpStub are returned as this type, so
 * callers use the same calls whichever one they hold.
 */
interface AmplitudeEngagement {
    val platform: DevelopmentPlatform

    @Deprecated("Use handleLinkIntent instead")
    fun handlePreviewLinkIntent(intent: Intent?): Boolean

    fun handleLinkIntent(intent: Intent?): Boolean

    fun enable()

    fun disable()

    /**
     * In this older boot the interval defaults to 0, while AmplitudeBootOptions defaults it to
     * null.
     */
    @Deprecated("Configure autoRefreshIntervalSeconds via AmplitudeInitOptions instead")
    fun boot(
        userId: String,
        deviceId: String? = null,
        autoRefreshIntervalSeconds: Int = 0
    )

    fun boot(options: AmplitudeBootOptions)
    fun shutdown()
    fun refresh()
    fun setAutoRefreshInterval(seconds: Int)
    fun setThemeMode(themeMode: ThemeMode)
    fun setRouter(router: (String) -> Unit, )
    fun unsetRouter()
    /**
     * stepIndex defaults to 0 here and in show, so a caller passing only a key gets step index 0.
     */
    fun reset(key: String, stepIndex: Int = 0)
    fun list(): List<GuideOrSurvey>
    fun show(key: String, stepIndex: Int = 0)
    fun screen(screenName: String)
    fun closeAll()
    fun forwardEvent(event: BaseEvent)
    fun addCallback(key: String, func: () -> Unit)
    fun updateLanguage(locale: String)  // Update the language used by AmplitudeEngagement
    fun resetSmartInteractions()
    fun publishViewHierarchyMutation()
    fun repositionPinNudges()
    fun getPlugin(): Plugin
    fun setCurrentActivity(activity: Activity?)

    companion object {
        private const val SETTINGS_TIMEOUT_MS = 1250L

        // Operator invoke lets callers write AmplitudeEngagement(context, apiKey) like a
        // constructor call, with the factory fixed to AmplitudeEngagementImpl and the platform to
        // android.
        operator fun invoke(
            context: Context,
            apiKey: String,
            options: AmplitudeInitOptions = AmplitudeInitOptions()
        ): AmplitudeEngagement {
            return makeAmplitudeEngagementInstance(
                context,
                apiKey,
                options,
                factory = ::AmplitudeEngagementImpl,
                platform = DevelopmentPlatform.android
            )
        }

        // The factory, settings timeout and platform are parameters, so the same decision path can
        // run with other implementations or timeouts.
        internal fun makeAmplitudeEngagementInstance(
            context: Context,
            apiKey: String,
            options: AmplitudeInitOptions = AmplitudeInitOptions(),
            settingsTimeoutMs: Long = SETTINGS_TIMEOUT_MS,
            factory: (Context, String, AmplitudeInitOptions, DevelopmentPlatform) -> AmplitudeEngagement,
            platform: DevelopmentPlatform
        ): AmplitudeEngagement {
            // This is checked before any real instance is built, so a NoOp result skips
            // construction entirely. The check is bounded by settingsTimeoutMs, 1250 ms by
            // default.
            val shouldUseNoOp = SDKSettings.shouldUseNoOpStub(
                apiKey = apiKey,
                options = options,
                sdkVersion = platform.version,
                timeoutMs = settingsTimeoutMs,
                platform = platform
            )
            // Check if we should use the NoOp stub
            if (shouldUseNoOp) {
                // This stub is given the implementation's logger explicitly, while the fallback
                // stub below is built with only the platform.
                return AmplitudeEngagementNoOpStub(AmplitudeEngagementImpl.logger, platform)
            }

            // Create and return the appropriate instance
            return try {
                // Catching Throwable means Errors thrown by the factory are turned into the stub
                // as well.
                factory(context, apiKey, options, platform)
            } catch (e: Throwable) {
                AmplitudeEngagementImpl.logger.error("Failed to initialize AmplitudeEngagement, will return a stub implementation instead: ${e.message}")
                AmplitudeEngagementNoOpStub(platform = platform)
            }
        }
    }
}
