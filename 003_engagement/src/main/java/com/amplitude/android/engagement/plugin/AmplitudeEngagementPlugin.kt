/*
 * Hooks the engagement SDK into the Amplitude analytics pipeline as an enrichment plugin. setup
 * must run first: it stores the Amplitude instance, marks the installation as a plugin, enables
 * logging and boots with the instance's current ids. execute then runs for each event. It records
 * the event in a debug buffer, reboots the SDK when the user or device id changes, and refreshes
 * it when the session id changes. It also shows screens for screen-view events and forwards the
 * event. Events that the SDK emits come back through the boot integration callback, which tags
 * them with a library property and tracks them through the stored Amplitude instance.
 */
package com.amplitude.android.engagement.plugin

import com.amplitude.android.engagement.AmplitudeBootOptions
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.AmplitudeLogger
import com.amplitude.android.engagement.DefaultLogger
import com.amplitude.android.engagement.DevelopmentPlatform
import com.amplitude.android.engagement.InstallationType
import com.amplitude.android.engagement.util.debug.AnalyticsSdkCallsLogsBuffer
import com.amplitude.core.Amplitude
import com.amplitude.core.events.BaseEvent
import com.amplitude.core.platform.Plugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AmplitudeEngagementPlugin(private val amplitudeEngagement: AmplitudeEngagementImpl) : Plugin {
    override lateinit var amplitude: Amplitude
    override val type: Plugin.Type = Plugin.Type.Enrichment

    var logger: AmplitudeLogger = DefaultLogger("AmplitudeEngagementPlugin")

    /**
     * Becomes true on the first successful boot and is not reset in this class, so later id
     * changes shut down the running instance before booting again.
     */
    private var hasBooted: Boolean = false
    /**
     * The last ids passed to maybeBootOrReboot. The early-return check compares the next call
     * against these values.
     */
    private var userId: String? = null
    private var deviceId: String? = null
    private var sessionId: Long? = null
    private var lastBootOptions: AmplitudeBootOptions? = null
    /**
     * Set once any event whose type starts with the "[Guides-Surveys] " prefix passes through the
     * integration callback. The same flag is mirrored onto the engagement instance.
     */
    internal var hasTrackedGuidesAndSurveysEvent = false
        private set

    /**
     * Example: the SDK is booted with user "a" and device "d", and an event then arrives with user
     * "b". The ids differ, so the method shuts down the SDK and boots again with "b"/"d". A call
     * with the same pair returns at once.
     */
    private fun maybeBootOrReboot(
        userId: String?,
        deviceId: String?,
    ) {
        this.logger.debug { "maybeBootOrReboot(); userId=$userId, deviceId=$deviceId" }

        // Always update to the latest known values
        val existingUserId = this.userId
        val existingDeviceId = this.deviceId
        // The new ids are stored before any early return, so the next comparison always uses the
        // latest pair, even when this call does not boot.
        this.userId = userId
        this.deviceId = deviceId

        if (this.hasBooted) {
            // Only check user ID + device ID
            if ((userId == existingUserId) && (deviceId == existingDeviceId)) {
                return
            }
            this.amplitudeEngagement.shutdown()
        }

        // Don't boot if UserID+DeviceID both nullish.
        if (userId.isNullOrBlank() && deviceId.isNullOrBlank()) {
            // When both ids are null or blank, there is no identity to boot with. If the SDK was
            // already running, it has just been shut down and stays down.
            return
        }

        // Mark as booted
        this.hasBooted = true

        // Blank ids are passed to the boot options as null.
        val options =
            AmplitudeBootOptions(
                userId = if (userId.isNullOrBlank()) null else userId,
                deviceId = if (deviceId.isNullOrBlank()) null else deviceId,
                integrations = arrayOf({ event ->
                    val eventProperties = event.eventProperties?.toMutableMap() ?: mutableMapOf()

                    val nativePlatformTag = "$SDK_LIBRARY/3.11.0"
                    eventProperties["[Guides-Surveys] Library"] = nativePlatformTag
                    // Hybrid platforms prefix their own tag. For a platform with library "x" and
                    // version "1", the property becomes "x/1_amplitude-engagement-android/3.11.0".
                    if (this.amplitudeEngagement.platform != DevelopmentPlatform.android) {
                        val hybridPlatformTag = "${this.amplitudeEngagement.platform.library}/${this.amplitudeEngagement.platform.version}"
                        eventProperties["[Guides-Surveys] Library"] = "${hybridPlatformTag}_$nativePlatformTag"
                    }
                    event.eventProperties = eventProperties

                    if (event.eventType.startsWith("[Guides-Surveys] ")) {
                        this.hasTrackedGuidesAndSurveysEvent = true
                        this.amplitudeEngagement.hasTrackedGuidesAndSurveysEvent = true
                    }

                    // The tagged event is sent through the stored Amplitude instance, so setup
                    // must have assigned it before the SDK emits anything.
                    this.amplitude.track(event)
                }),
            )

        this.amplitudeEngagement.boot(options)
        this.lastBootOptions = options
    }

    override fun setup(amplitude: Amplitude) {
        this.amplitude = amplitude
        this.amplitudeEngagement.installationType = InstallationType.Plugin

        // A blank user id from the Amplitude instance is treated as absent. A blank device id is
        // filtered later, inside maybeBootOrReboot.
        val currentUserId = amplitude.userId?.takeIf { it.isNotBlank() }
        val currentDeviceId = amplitude.deviceId

        // Logging is enabled before the first debug call so the log level from the engagement
        // options applies from the start.
        this.logger.enable(logLevel = this.amplitudeEngagement.options.logLevel)
        this.logger.debug { "AmplitudeEngagementPlugin#setup(); currentUserId=$currentUserId, currentDeviceId=$currentDeviceId" }

        this.maybeBootOrReboot(userId = currentUserId, deviceId = currentDeviceId)
    }

    override fun execute(event: BaseEvent): BaseEvent {
        AnalyticsSdkCallsLogsBuffer.record(event.eventType, event.eventProperties)
        // The ids come straight from the event, so any difference from the last seen pair triggers
        // a reboot, including a null where an id was set before.
        this.maybeBootOrReboot(userId = event.userId, deviceId = event.deviceId)

        // Detect session ID change to refresh the engagement experience
        val currentSessionId = event.sessionId
        // An event without a session id leaves the stored value untouched. Example: 100 then 100
        // does nothing; 100 then 200 triggers a refresh.
        if (currentSessionId != null) {
            val previousSessionId = sessionId
            sessionId = currentSessionId

            // Only trigger refresh when:
            // - this is not the first observed session ID (previous value exists)
            // - the session ID has actually changed
            // This avoids calling refresh() for the initial session or when the value
            // remains unchanged.
            if (previousSessionId != null && previousSessionId != currentSessionId
            ) {
                logger.debug {
                    "AmplitudeEngagementPlugin#onSessionIdChanged; " +
                        "session ID changed, calling refresh(); " +
                        "sessionId=$currentSessionId, previousSessionId=$previousSessionId"
                }

                // The refresh is launched on the main dispatcher and is not awaited, so execute
                // returns before it runs.
                CoroutineScope(Dispatchers.Main).launch {
                    this@AmplitudeEngagementPlugin.amplitudeEngagement.refresh()
                }
            }
        }

        if (event.eventType == "[Amplitude] Screen Viewed") {
            if (this.amplitudeEngagement.options.ignoreAnalyticsAutomaticScreenTracking) {
                logger.debug { "ignoring [Amplitude] Screen Viewed event because ignoreAnalyticsAutomaticScreenTracking is enabled" }
                // This early return also skips forwardEvent, so ignored screen events never reach
                // the engagement SDK.
                return event
            }

            val screenName = event.eventProperties?.get("[Amplitude] Screen Name")
            // Only a String screen name reaches screen(). A missing name or a value of another
            // type is ignored.
            if (screenName is String) {
                CoroutineScope(Dispatchers.Main).launch {
                    this@AmplitudeEngagementPlugin.amplitudeEngagement.screen(screenName)
                }
            }
        }

        this.amplitudeEngagement.forwardEvent(event)

        logger.debug { "AmplitudeEngagement#execute(); userId=${event.userId}, eventType=${event.eventType}, eventProperties=${event.eventProperties}" }
        // The same event object is returned without changes; the plugin only observes events here.
        return event
    }

    companion object {
        private const val SDK_LIBRARY = "amplitude-engagement-android"
    }
}
