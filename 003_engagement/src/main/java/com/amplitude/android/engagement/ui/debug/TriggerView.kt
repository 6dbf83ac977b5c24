/*
 * Builds the Trigger section of a debug panel, which reports whether a simulated nudge's screen
 * targeting and trigger would let it show. getStatus ranks the simulation context into a
 * DebugStatus. getMessage turns that status into an optional explanation plus a spinner flag.
 * getReadableTrigger turns the nudge's trigger config into a label, a detail and a waiting text.
 * The composable calls getStatus first and hands the result to getMessage, so the message always
 * fits the chosen rank. It then lists the trigger row and one row per page-targeting config.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.DebugStatus
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.SimpleNudgeTriggerType
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.types.TriggerConfig
import com.amplitude.android.engagement.ui.theme.DebugTheme

object TriggerView {

    /**
     * Keys are match-type enum names; the composable shows the raw name for any key missing here.
     */
    val matchTypeLabels: Map<String, String> = mapOf(
        "CONTAINS" to "Screen contains",
        "ENDS_WITH" to "Screen ends with",
        "EXACT" to "Screen matches exactly",
        "PATTERN" to "Screen matches pattern",
        "REGEX" to "Screen matches regex",
        "SIMPLE" to "Screen matches",
        "STARTS_WITH" to "Screen starts with"
    )

    /**
     * Determines the status based on the simulation context.
     *
     * Priority order:
     * 1. No simulation context ➜ Error
     * 2. Page targeting fails, pinned element fails or temporarily hidden ➜ Warning
     * 3. Trigger match fails ➜ Info
     * 4. Everything passes   ➜ Success
     */
    fun getStatus(simulationContext: SimulationContext?): DebugStatus {
        // A null context is the only way to get ERROR, and getMessage gives no message for ERROR.
        if (simulationContext == null) {
            return DebugStatus.ERROR
        }

        val passesPageTargeting = simulationContext.passesPageTargeting
        val passesPinnedElement = simulationContext.passesPinnedElement
        val shouldTemporarilyHide = simulationContext.shouldTemporarilyHide

        // The first true branch wins, so a failed targeting or pin check masks a failed trigger
        // match. For example, targeting true, pin true, hide false and trigger match false gives
        // INFO.
        return when {
            (!passesPageTargeting || !passesPinnedElement) -> DebugStatus.WARNING
            shouldTemporarilyHide -> DebugStatus.WARNING
            !simulationContext.passesTriggerMatch -> DebugStatus.INFO
            else -> DebugStatus.SUCCESS
        }
    }

    /**
     * Extracts human-readable trigger configuration
     */
    fun getReadableTrigger(nudge: Nudge?): Triple<String, String?, String?> {
        // The Triple is (label, detail, waiting text). A null nudge and a null triggerConfig both
        // read as "Immediately" with no detail and no waiting text.
        val triggerConfig = nudge?.triggerConfig ?: return Triple(
            "Immediately", null, null
        )

        // With no else branch, this when must cover every TriggerConfig subtype to compile, so a
        // new subtype needs a branch here.
        return when (triggerConfig) {
            is TriggerConfig.Simple -> when (triggerConfig.type) {
                // Only IMMEDIATELY among the simple types has no waiting text, so getMessage flags
                // no spinner for it.
                SimpleNudgeTriggerType.IMMEDIATELY -> Triple(
                    "Immediately", null, null
                )
                SimpleNudgeTriggerType.SMART_DELAY -> Triple(
                    "Smart delay", null, "Waiting for user activity..."
                )
                SimpleNudgeTriggerType.RAGE_CLICK -> Triple(
                    "On rage click", null, "Waiting for user rage click..."
                )
                SimpleNudgeTriggerType.USER_CONFUSION -> Triple(
                    "On user confusion", null, "Waiting for user confusion..."
                )
                SimpleNudgeTriggerType.NONE -> Triple(
                    "None", null, "No proactive trigger specified."
                )
            }
            is TriggerConfig.Event -> Triple(
                "On event tracked",
                triggerConfig.data.event,
                "Waiting for event..."
            )
            is TriggerConfig.ElementAppeared -> Triple(
                "When element is visible",
                triggerConfig.data.selector,
                "Waiting for element to become visible..."
            )
            is TriggerConfig.ElementClicked -> Triple(
                "When element is tapped",
                triggerConfig.data.selector,
                "Waiting for element to be tapped..."
            )
            is TriggerConfig.AfterTime -> {
                val value = triggerConfig.data.value
                val unit = triggerConfig.data.unit
                // Any unit other than "minute" is shown as "sec".
                val abbreviatedUnit = if (unit == "minute") "min" else "sec"
                // An "s" is added only when value exceeds 1: value 1 with "minute" gives "1 min"
                // and "1 minute", while value 5 with "second" gives "5 sec" and "5 seconds".
                val pluralizedUnit = unit + if (value > 1) "s" else ""
                Triple(
                    "After time on screen",
                    "$value $abbreviatedUnit",
                    "Triggering after $value $pluralizedUnit on screen"
                )
            }
        }
    }

    /**
     * Generates the appropriate message for the status based on simulation context.
     */
    fun getMessage(
        status: DebugStatus,
        simulationContext: SimulationContext?,
        nudge: Nudge?
    ): Pair<String?, Boolean>? {
        // The Boolean says whether to show a spinner; a null result means no message.
        return when (status) {
            DebugStatus.WARNING -> when {
                // These checks follow getStatus's order, and comparing with false or true lets a
                // null context fall through to null.
                simulationContext?.passesPageTargeting == false ->
                    "Screen targeting failed" to false
                simulationContext?.passesPinnedElement == false ->
                    "Pin target element not visible on this screen" to false
                simulationContext?.shouldTemporarilyHide == true ->
                    "Temporarily hidden" to false
                else -> null
            }
            DebugStatus.INFO -> {
                // The Boolean is true exactly when a waiting text exists: an Event trigger gives
                // "Waiting for event..." and true, while IMMEDIATELY gives null and false.
                val (_, _, waitingMessage) = getReadableTrigger(nudge)
                waitingMessage to (waitingMessage != null)
            }
            DebugStatus.SUCCESS -> null
            DebugStatus.ERROR -> null
        }
    }
}

@Composable
internal fun TriggerView(simulatedNudge: Nudge, simulationContext: SimulationContext, onTriggerNudge: (Nudge?) -> Unit, onTriggerNone: (Nudge?) -> Unit) {
    // The status must be computed first because getMessage branches on it.
    val status = TriggerView.getStatus(simulationContext)
    val message = TriggerView.getMessage(status, simulationContext, simulatedNudge)
    DebugStatusHeader(
        title = "Trigger",
        status = status,
        info = "Where and when this guide or survey shows: its screen targeting and its trigger.",
        message = message?.first,
    )
    // Only an INFO status with a waiting text sets this flag.
    if (message?.second == true) {
        CircularProgressIndicator(Modifier.padding(horizontal = DebugTheme.mediumGaps).size(16.dp), color = status.color, strokeWidth = 2.dp)
    }
    // The waiting text is dropped here because it already reaches the header through getMessage.
    val (label, detail, _) = TriggerView.getReadableTrigger(simulatedNudge)
    // A null detail is shown as an empty string.
    DebugInfoRow(label, detail ?: "", color = DebugTheme.monochromeBase)
    // A null pageTargeting or configs list adds no rows.
    simulatedNudge.pageTargeting?.configs?.forEach { config ->
        val matchLabel = TriggerView.matchTypeLabels[config.matchType.name] ?: config.matchType.name
        // Excluding configs get a "Not: " prefix.
        DebugInfoRow(if (config.isExclude) "Not: $matchLabel" else matchLabel, config.url, color = DebugTheme.monochromeBase)
    }
    // The call returns a function, which is invoked at once.
    TriggerViewContent(status, simulatedNudge, onTriggerNudge, onTriggerNone)()
}
