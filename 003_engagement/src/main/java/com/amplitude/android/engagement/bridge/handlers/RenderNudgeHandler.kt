/*
 * Turns a bridge request into an on-screen nudge. It decodes the nudge, step index, theme and
 * survey responses from args. Then, on the activity's UI thread, it either moves an existing
 * carousel to the requested step or replaces any view manager for the same variantId with a newly
 * mounted one. The engagement's activeNudgeViewManagers and carouselNavigationControllers maps,
 * keyed by variantId, are the shared state it reads and updates. A missing activity, a missing or
 * undecodable nudge, or an exception escaping the inner catches returns false, while theme and
 * survey problems fall back to defaults.
 */
package com.amplitude.android.engagement.bridge.handlers

import com.amplitude.android.engagement.AmplitudeEngagementActivityMonitor
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.SurveyResponse
import com.amplitude.android.engagement.ui.CarouselNavigationController
import com.amplitude.android.engagement.ui.NudgeViewManager
import com.amplitude.android.engagement.ui.theme.Theme
import com.amplitude.android.engagement.ui.theme.ThemeMode
import com.amplitude.android.engagement.ui.theme.deviceThemeMode
import com.amplitude.android.engagement.utils.json
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONObject

/**
 * Render a nudge using the NudgeViewManager
 *
 * @param engagement The engagement instance
 * @param args JSON object containing nudge data and optional step index, theme and survey responses
 * @return true if rendering was scheduled, false otherwise
 */
internal fun renderNudge(
    engagement: AmplitudeEngagementImpl,
    args: JsonObject
): Boolean {
    AmplitudeEngagementImpl.logger.log("Rendering nudge with args: $args")

    // The activity is checked first, so with no activity the function returns false without
    // looking at args.
    val activity = AmplitudeEngagementActivityMonitor.getActivity()
        ?: run {
            AmplitudeEngagementImpl.logger.warn("No active activity to render nudge")
            return false
        }

    try {
        // Extract nudge data from JSON
        val nudgeJson = args["nudge"]
            ?: run {
                AmplitudeEngagementImpl.logger.warn("No nudge data provided")
                return false
            }

        // Parse step index from JSON (defaults to 0)
        val stepIndex = args["stepIndex"]?.jsonPrimitive?.intOrNull ?: 0

        // A decode error becomes null here so the check below can log it together with the raw
        // nudge JSON.
        val nudge: Nudge? = try {
            json.decodeFromJsonElement<Nudge>(nudgeJson)
        } catch (e: Exception) {
            AmplitudeEngagementImpl.logger.warn("Failed to deserialize from JsonElement: ${e.message}")
            null
        }

        if (nudge == null) {
            AmplitudeEngagementImpl.logger.warn("Unable to deserialize Nudge; nudgeJson=$nudgeJson")
            return false
        }

        // Parse theme if available
        var nudgeTheme: Theme? = null
        try {
            val themeElement = args["theme"]
            // A missing or null theme encodes as the text "null" and leaves nudgeTheme null.
            // Theme problems never stop rendering; nudgeTheme just stays null.
            val themeJSON = try {
                json.encodeToString<JsonElement?>(themeElement)
            } catch (e: Exception) {
                AmplitudeEngagementImpl.logger.warn("Failed to serialize to JSON string: ${e.message}")
                null
            }
            // A theme that is not a JSON object, such as an array or a plain string, makes
            // JSONObject throw. The surrounding catch logs it, and the nudge renders without a
            // theme.
            val themeJSONObject = themeJSON?.takeIf { it != "null" }?.let { JSONObject(it) }
            if (themeJSONObject != null) {
                // AUTO follows the device's light or dark mode.
                if (themeJSONObject.optString("mode") == ThemeMode.AUTO.mode) {
                    // The JSON is edited before Theme is built, so Theme receives the resolved
                    // device mode instead of the AUTO value.
                    themeJSONObject.put("mode", activity.deviceThemeMode.mode)
                }
                nudgeTheme = Theme.fromThemeObjectJsonObject(themeJSONObject)
            }
        } catch (e: Exception) {
            AmplitudeEngagementImpl.logger.error("Failed to parse theme JSON: ${e.message}")
        }

        // Parse survey responses if available, falling back to an empty map
        val surveyResponses = try {
            // A present but malformed map decodes to null, and the elvis turns it into an empty
            // map, the same as a missing key.
            args["surveyResponses"]?.let {
                try {
                    json.decodeFromJsonElement<Map<String, SurveyResponse>>(it)
                } catch (e: Exception) {
                    AmplitudeEngagementImpl.logger.warn("Failed to deserialize from JsonElement: ${e.message}")
                    null
                }
            } ?: emptyMap()
        } catch (e: Exception) {
            AmplitudeEngagementImpl.logger.error("Failed to parse surveyResponses JSON: ${e.message}", e)
            emptyMap()
        }

        // Use NudgeViewManager for mounting
        activity.runOnUiThread {
            AmplitudeEngagementImpl.logger.log("RenderNudgeHandler", "Rendering nudge using NudgeViewManager")

            // Reuse needs three things: a carousel nudge, a stored controller and a stored view
            // manager for the same variantId. Missing either map entry falls through to a fresh
            // mount.
            val isCarouselWithExistingController = nudge.isCarousel &&
                    engagement.carouselNavigationControllers[nudge.variantId] != null &&
                    engagement.activeNudgeViewManagers[nudge.variantId] != null

            // The mounted views stay in place, and only the step changes, on both the view manager
            // and the controller.
            if (isCarouselWithExistingController) {
                val viewManager = engagement.activeNudgeViewManagers[nudge.variantId]
                viewManager?.setStepIndex(stepIndex)

                val navigationController = engagement.carouselNavigationControllers[nudge.variantId]
                navigationController?.navigateToStep(stepIndex)
            } else {
                // A repeat render of a non-carousel nudge, or a carousel missing one of its
                // entries, replaces whatever manager is stored for this variantId.
                val existingViewManager = engagement.activeNudgeViewManagers[nudge.variantId]
                if (existingViewManager != null) {
                    AmplitudeEngagementImpl.logger.warn("Unexpected existing view manager for Nudge; unmounting it. variantId=${nudge.variantId}")
                    existingViewManager.unmount()
                    engagement.activeNudgeViewManagers.remove(nudge.variantId)
                }

                // Every fresh mount stores a new controller, even for a non-carousel nudge,
                // replacing any earlier one for this variantId.
                val navigationController = CarouselNavigationController()
                engagement.carouselNavigationControllers[nudge.variantId] = navigationController

                // Pass nudge theme to view manager
                val viewManager = NudgeViewManager(
                    activityMonitor = AmplitudeEngagementActivityMonitor,
                    engagement = engagement,
                    nudge = nudge,
                    stepIndex = stepIndex,
                    nudgeTheme = nudgeTheme,
                    carouselNavigationController = navigationController,
                    surveyResponses = surveyResponses
                )

                // The manager is stored before mount(), so a later render for this variantId finds
                // it and takes the reuse or replace path above.
                engagement.activeNudgeViewManagers[nudge.variantId] = viewManager
                viewManager.mount()
            }
        }

        // Errors inside the posted UI block do not reach the catch below unless that block ran at
        // once on the UI thread.
        return true
    } catch (e: Exception) {
        AmplitudeEngagementImpl.logger.error("Error rendering nudge", e)
        return false
    }
}
