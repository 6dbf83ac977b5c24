/*
 * Implements AmplitudeEngagement with methods that do nothing except write one debug line naming
 * the call and its arguments. Queries return fixed answers: false from both link handlers, an
 * empty list from list(), and from getPlugin() a new plugin that only records the Amplitude
 * instance it is set up with. Apart from the injected logger and platform, no state is kept, so
 * calls may arrive in any order and repeat freely.
 */
package com.amplitude.android.engagement

import android.app.Activity
import android.content.Intent

import com.amplitude.android.engagement.types.GuideOrSurvey
import com.amplitude.android.engagement.ui.theme.ThemeMode
import com.amplitude.core.Amplitude
import com.amplitude.core.events.BaseEvent
import com.amplitude.core.platform.Plugin

/**
 * No-op stub implementation of AmplitudeEngagement.
 */
class AmplitudeEngagementNoOpStub(
    internal val logger: AmplitudeLogger = DefaultLogger(),
    override val platform: DevelopmentPlatform = DevelopmentPlatform.android,
) : AmplitudeEngagement {
    /**
     * Prefix for every debug line, so a call reads e.g.
     * "AmplitudeEngagementNoOpStub[error!].shutdown()".
     */
    private val tag = "AmplitudeEngagementNoOpStub[error!]"

    /**
     * Builds a new anonymous plugin on each call, so two calls return two distinct objects.
     */
    override fun getPlugin(): Plugin {
        logger.debug("$tag.getPlugin()")
        return object : Plugin {
            override val type: Plugin.Type = Plugin.Type.Observe
            // Reading this before setup runs throws UninitializedPropertyAccessException, since
            // lateinit has no default.
            override lateinit var amplitude: Amplitude

            override fun setup(amplitude: Amplitude) {
                // The interface's own setup runs first, then the instance is stored so the
                // amplitude property becomes readable.
                super.setup(amplitude)
                this.amplitude = amplitude
            }
        }
    }

    @Deprecated("Use handleLinkIntent instead")
    override fun handlePreviewLinkIntent(intent: Intent?): Boolean {
        logger.debug("$tag.handlePreviewLinkIntent(intent=$intent)")
        // False tells the caller the intent was not consumed, so it can be handled elsewhere.
        return false
    }

    override fun handleLinkIntent(intent: Intent?): Boolean {
        logger.debug("$tag.handleLinkIntent(intent=$intent)")
        return false
    }

    override fun boot(
        userId: String,
        deviceId: String?,
        autoRefreshIntervalSeconds: Int,
    ) {
        // Arguments are only printed; none are stored, so later calls see no booted user.
        logger.debug("$tag.boot(userId=$userId, deviceId=$deviceId, autoRefreshIntervalSeconds=$autoRefreshIntervalSeconds)")
    }

    override fun boot(options: AmplitudeBootOptions) {
        logger.debug("$tag.boot(options=$options)")
    }

    override fun shutdown() {
        logger.debug("$tag.shutdown()")
    }

    override fun enable() {
        logger.debug("$tag.enable()")
    }

    override fun disable() {
        logger.debug("$tag.disable()")
    }

    override fun refresh() {
        logger.debug("$tag.refresh()")
    }

    override fun setAutoRefreshInterval(seconds: Int) {
        logger.debug("$tag.setAutoRefreshInterval(seconds=$seconds)")
    }

    override fun setThemeMode(themeMode: ThemeMode) {
        logger.debug("$tag.setThemeMode(themeMode=$themeMode)")
    }

    override fun setRouter(router: (String) -> Unit) {
        // The router is only printed through its toString; it is never stored or invoked.
        logger.debug("$tag.setRouter(router=$router)")
    }

    override fun unsetRouter() {
        logger.debug("$tag.unsetRouter()")
    }

    override fun reset(
        key: String,
        stepIndex: Int,
    ) {
        logger.debug("$tag.reset(key=$key, stepIndex=$stepIndex)")
    }

    override fun list(): List<GuideOrSurvey> {
        logger.debug("$tag.list()")
        // Callers always get zero guides or surveys here.
        return emptyList()
    }

    override fun show(
        key: String,
        stepIndex: Int,
    ) {
        logger.debug("$tag.show(key=$key, stepIndex=$stepIndex)")
    }

    override fun screen(screenName: String) {
        logger.debug("$tag.screen(screenName=$screenName)")
    }

    override fun closeAll() {
        logger.debug("$tag.closeAll()")
    }

    override fun forwardEvent(event: BaseEvent) {
        // The event is only printed, never passed on.
        logger.debug("$tag.forwardEvent(event=$event)")
    }

    override fun addCallback(
        key: String,
        func: () -> Unit,
    ) {
        // The callback is never registered, so func never runs.
        logger.debug("$tag.addCallback(key=$key, func=$func)")
    }

    override fun updateLanguage(locale: String) {
        logger.debug("$tag.updateLanguage(locale=$locale)")
    }

    override fun resetSmartInteractions() {
        logger.debug("$tag.resetSmartInteractions()")
    }

    override fun publishViewHierarchyMutation() {
        logger.debug("$tag.publishViewHierarchyMutation()")
    }

    override fun repositionPinNudges() {
        logger.debug("$tag.repositionPinNudges()")
    }

    override fun setCurrentActivity(activity: Activity?) {
        // No reference to the activity is kept after logging.
        logger.debug("$tag.setCurrentActivity(activity=$activity)")
    }
}
