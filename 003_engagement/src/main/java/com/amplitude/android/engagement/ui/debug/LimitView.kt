/*
 * Shows the display-limit section of the debug panel for a simulated nudge. The composable derives
 * a status from the simulation context and reads the nudge's cooldown limit from its lifecycle
 * configuration as readable text. The blocking reason and a restart button appear only while that
 * status is a warning.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.amplitude.android.engagement.types.DebugStatus
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeCooldownLimit
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.ui.theme.DebugTheme
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

internal object LimitView {
    /**
     * A missing context is an error; a nudge already rendering counts as success even if its
     * cooldown or snooze check fails; otherwise both checks must pass, and either one failing
     * gives a warning.
     */
    fun getStatus(simulationContext: SimulationContext?, isNudgeRendering: Boolean): DebugStatus =
        if (simulationContext == null) {
            DebugStatus.ERROR
        } else {
            if ((simulationContext.passesCooldown && simulationContext.passesSnoozedConditions) || isNudgeRendering) {
                DebugStatus.SUCCESS
            } else {
                DebugStatus.WARNING
            }
        }
}

/**
 * Lenient parser, so extra fields in the cooldown object do not stop decoding.
 */
private val lifecycleJson = Json { ignoreUnknownKeys = true }

/** The display limit of [nudge] and, when it blocks the nudge, why. */
internal fun readableCooldown(nudge: Nudge, simulationContext: SimulationContext): ReadableCooldown {
    // Null when lifecycleConfig is not a JSON object or has no cooldownLimit key, which then reads
    // as "No limit".
    val cooldown = (nudge.lifecycleConfig as? JsonObject)?.get("cooldownLimit")
        ?.let { lifecycleJson.decodeFromJsonElement(NudgeCooldownLimit.serializer(), it) }
    val limit = when {
        cooldown?.max == null -> "No limit"
        cooldown.period == null -> "${cooldown.max} ${if (cooldown.max == 1) "time" else "times"} in total"
        else -> {
            // A missing period count counts as one: max 3, period day and count 2 give "3 times
            // every 2 days", while a null count gives "3 times every day".
            val count = cooldown.periodCount ?: 1
            "${cooldown.max} ${if (cooldown.max == 1) "time" else "times"} every ${if (count == 1) cooldown.period else "$count ${cooldown.period}s"}"
        }
    }
    val message = when {
        // Snooze is checked first, so when both checks fail the snooze reason is the one shown.
        !simulationContext.passesSnoozedConditions -> "Snoozed by the user"
        !simulationContext.passesCooldown -> "Display limit reached"
        else -> null
    }
    return ReadableCooldown(limit, message)
}

@Composable
internal fun LimitView(simulatedNudge: Nudge, simulationContext: SimulationContext, isNudgeRendering: Boolean, onClose: () -> Unit) {
    val status = LimitView.getStatus(simulationContext, isNudgeRendering)
    val cooldown = readableCooldown(simulatedNudge, simulationContext)
    DebugStatusHeader(
        title = "Limit",
        status = status,
        info = "How often this guide or survey may show. A restarted debug session starts with a clean history.",
        message = if (status == DebugStatus.WARNING) cooldown.message else null,
    )
    StyledLimitText(cooldown.limit, Modifier.padding(DebugTheme.mediumGaps))
    if (status == DebugStatus.WARNING) {
        ActionButton(action = onClose, icon = Icons.Default.Refresh, title = "Restart debug session")
    }
}
