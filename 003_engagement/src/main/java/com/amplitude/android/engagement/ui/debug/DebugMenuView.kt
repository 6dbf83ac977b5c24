/*
 * Composes the debug menu sheet. DebugMenuView collects the engagement's simulation context and
 * reads a support overlay state shared through a composition local. With those it shows one of
 * three bodies: the bug report form, the guide and survey picker, or the tabbed view. The picker
 * loads the list off the main thread and starts a debug session on tap. The logs tab follows the
 * three log buffers. The bug report form edits the shared unsaved form state and sends it through
 * shareBugReport, then clears it and returns to the tabs.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.AmplitudeLogLevel
import com.amplitude.android.engagement.types.GuideOrSurvey
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.ui.theme.DebugTheme
import com.amplitude.android.engagement.util.debug.AnalyticsSdkCallsLogsBuffer
import com.amplitude.android.engagement.util.debug.DebugLogsBuffer
import com.amplitude.android.engagement.util.debug.DebugTimelineEntry
import com.amplitude.android.engagement.util.debug.ViewHierarchyLogsBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Passes all arguments to DebugMenuContent and calls the composable lambda it returns;
 * overlayManager and manager are passed through as separate parameters.
 */
@Composable
internal fun DebugSheetBody(
    overlayManager: DebugOverlayManager,
    bugReportUnsavedState: DebugBugReportUnsavedState,
    showDebugMenu: MutableState<Boolean>,
    repositionPinsPeriodically: MutableState<Boolean>,
    manager: DebugOverlayManager,
) {
    DebugMenuContent(overlayManager, bugReportUnsavedState, showDebugMenu, repositionPinsPeriodically, manager)()
}

/**
 * Debug menu: a header with a close button, then the Details, Logs and Setup tabs, the guide and
 * survey picker, or the bug report form while that overlay is open.
 */
@Composable
internal fun DebugMenuView(
    engagement: AmplitudeEngagementImpl,
    onRestartDebugSession: (Boolean) -> Unit,
    onClose: () -> Unit,
    repositionPeriodically: Boolean,
    onRepositionPeriodicallyChanged: (Boolean) -> Unit,
) {
    // collectAsState recomposes whenever the engagement publishes a new simulation context, so the
    // title, the details and the bug report follow the active debug session.
    val simulationContext by engagement.simulationContext.collectAsState()
    // The same state holder is written by the Setup tab's report button and by the form's Share
    // and Back buttons; its value alone switches the body to the form.
    val supportOverlay = LocalDebugSupportOverlayState.current
    // tab and showPicker survive recomposition but reset to Details and closed when the menu
    // leaves the composition.
    var tab by remember { mutableStateOf(DebugTab.DETAILS) }
    var showPicker by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = DebugTheme.mediumGaps)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Debug", Modifier.weight(1f), color = DebugTheme.monochromePlus05, fontSize = DebugTheme.fontSizeLarge, fontWeight = FontWeight.Bold)
            IconButton(onClick = onClose) { Icon(Icons.Default.Close, contentDescription = "Close", tint = DebugTheme.monochromePlus02) }
        }
        when {
            // Branch order matters: the bug report overlay wins over an open picker, and the tabs
            // appear only when neither is active.
            supportOverlay.value == DebugSupportOverlay.BugReport -> BugReportForm(engagement, simulationContext)
            showPicker -> GuideSurveyPicker(engagement) { showPicker = false }
            else -> {
                // selectedTabIndex uses the ordinal, and the tabs are built from DebugTab.entries
                // in the same order, so the indicator matches the chosen tab.
                TabRow(selectedTabIndex = tab.ordinal, containerColor = DebugTheme.modalBackground) {
                    DebugTab.entries.forEach { entry ->
                        Tab(selected = entry == tab, onClick = { tab = entry }, text = { Text(entry.title) })
                    }
                }
                Spacer(Modifier.height(DebugTheme.mediumGaps))
                when (tab) {
                    DebugTab.DETAILS -> {
                        // The details content opens the picker through showPicker; its onClose is
                        // the restart or stop callback, while onDismiss closes the whole menu.
                        DebugDetailsTabContent(
                            engagement = engagement,
                            simulationContext = simulationContext,
                            currentNudgeTitle = simulationContext?.simulatedNudge?.title ?: "Select a guide or survey",
                            repositionPinsPeriodically = repositionPeriodically,
                            onOpenGuideSurveyPicker = { showPicker = true },
                            onClose = onRestartDebugSession,
                            onDismiss = onClose,
                            onPinRepositionToggleChanged = onRepositionPeriodicallyChanged,
                        )
                        // true restarts the debug session and false stops it; both go through the
                        // same callback handed to the details content.
                        ActionButton(action = { onRestartDebugSession(true) }, icon = Icons.Default.Refresh, title = "Restart debug session")
                        ActionButton(action = { onRestartDebugSession(false) }, icon = Icons.Default.Close, title = "Stop debug session")
                    }
                    DebugTab.LOGS -> DebugLogsTabContent()
                    // The report button only sets the overlay; the next recomposition replaces the
                    // whole body with the form.
                    DebugTab.SETUP -> DebugSetupTabContent(engagement) { supportOverlay.value = DebugSupportOverlay.BugReport }
                }
            }
        }
        Spacer(Modifier.height(DebugTheme.mediumGaps))
    }
}

@Composable
private fun GuideSurveyPicker(engagement: AmplitudeEngagementImpl, onDone: () -> Unit) {
    // Starts as null, which shows Loading, and is set once getAllGuidesAndSurveys returns on
    // Dispatchers.Default; the coroutine is cancelled if the picker leaves the composition first.
    val items by produceState<List<GuideOrSurvey>?>(null) {
        value = withContext(Dispatchers.Default) { engagement.getAllGuidesAndSurveys() }
    }
    DebugSection(title = "SELECT A GUIDE OR SURVEY") {
        InfoCard {
            val list = items
            // null means still loading and an empty list means nothing was found, so the two cases
            // get different text.
            if (list.isNullOrEmpty()) {
                Text(if (list == null) "Loading..." else "No guides or surveys", Modifier.padding(DebugTheme.mediumGaps), color = DebugTheme.monochromeBase)
            }
            list?.forEachIndexed { index, item ->
                if (index > 0) DebugHorizontalDivider()
                SelectableRow(
                    label = item.title,
                    modifier = Modifier.clickable {
                        // The session starts before onDone closes the picker, and the menu goes
                        // back to the tabs.
                        engagement.startNudgeDebugSession(item.id)
                        onDone()
                    },
                    isFirst = index == 0,
                )
            }
        }
    }
    // Cancel closes the picker without starting a session.
    ActionButton(action = onDone, icon = Icons.Default.Close, title = "Cancel")
}

@Composable
private fun DebugLogsTabContent() {
    // Each buffer exposes a state flow; collecting it here redraws the logs tab as entries are
    // added.
    val viewHierarchy by ViewHierarchyLogsBuffer.entries.collectAsState()
    val sdkCalls by AnalyticsSdkCallsLogsBuffer.entries.collectAsState()
    val general by DebugLogsBuffer.entries.collectAsState()
    // View hierarchy and SDK call entries all use one colour; only the general logs are coloured
    // by level.
    DebugLogList("VIEW HIERARCHY UPDATES", viewHierarchy.map { Triple(it.timestamp, it.message, DebugTheme.monochromePlus05) })
    DebugLogList("ANALYTICS SDK CALLS", sdkCalls.map { Triple(it.timestamp, it.message, DebugTheme.monochromePlus05) })
    DebugLogList(
        "GENERAL LOGS",
        general.map { entry ->
            val color = when (entry.level) {
                // ERROR uses the error colour and WARN the notice colour; every other level falls
                // to the default text colour.
                AmplitudeLogLevel.ERROR -> DebugTheme.alertErrorBase
                AmplitudeLogLevel.WARN -> DebugTheme.alertNoticePlus02
                else -> DebugTheme.monochromePlus05
            }
            Triple(entry.timestamp, entry.message, color)
        },
    )
}

/** Newest entry first, each with its time, as the bug report attachment lists them. */
@Composable
private fun DebugLogList(title: String, entries: List<Triple<Long, String, Color>>) {
    DebugSection(title = title) {
        InfoCard {
            // An empty list shows one placeholder row instead of an empty card.
            if (entries.isEmpty()) DebugInfoRow("No logs to show.", "", isFirst = true, color = DebugTheme.monochromeBase)
            // asReversed reads the list back to front without copying, so entries [a, b, c] show
            // as c, b, a, with a divider before every entry but the first.
            entries.asReversed().forEachIndexed { index, (timestamp, message, color) ->
                if (index > 0) DebugHorizontalDivider()
                Column(Modifier.padding(horizontal = DebugTheme.mediumGaps, vertical = DebugTheme.smallGaps)) {
                    // Each entry shows its formatted timestamp above the message, in the colour
                    // chosen by the caller.
                    Text(DebugTimelineEntry.formatTimestamp(timestamp), color = DebugTheme.monochromeBase, fontSize = DebugTheme.fontSizeSmall)
                    Text(message, color = color, fontSize = DebugTheme.fontSizeSmall)
                }
            }
        }
    }
    Spacer(Modifier.height(DebugTheme.mediumGaps))
}

@Composable
private fun DebugSetupTabContent(engagement: AmplitudeEngagementImpl, onReportBug: () -> Unit) {
    DebugSection(title = "SETUP") {
        InfoCard {
            // The API key is shown in full, as the bug report also includes it.
            DebugInfoRow("API key", engagement.apiKey, isFirst = true, color = DebugTheme.monochromeBase)
            DebugHorizontalDivider()
            DebugInfoRow("Platform", "${engagement.platform.library} ${engagement.platform.version}", color = DebugTheme.monochromeBase)
            DebugHorizontalDivider()
            DebugInfoRow("Installation", engagement.installationType.displayName, color = DebugTheme.monochromeBase)
            DebugHorizontalDivider()
            // Green-tinted when the engagement has forwarded an event, notice colour when it has
            // not.
            DebugInfoRow("Events forwarded", if (engagement.hasForwardedEvent) "Yes" else "No", color = statusColor(engagement.hasForwardedEvent))
            DebugHorizontalDivider()
            DebugInfoRow(
                "Guide and survey events tracked",
                if (engagement.hasTrackedGuidesAndSurveysEvent) "Yes" else "No",
                color = statusColor(engagement.hasTrackedGuidesAndSurveysEvent),
            )
        }
    }
    Spacer(Modifier.height(DebugTheme.mediumGaps))
    ActionButton(action = onReportBug, icon = Icons.Default.Share, title = "Report a bug")
}

/**
 * Positive colour for true and notice colour for false, shared by both yes/no rows.
 */
private fun statusColor(ok: Boolean) = if (ok) DebugTheme.alertPositivePlus02 else DebugTheme.alertNoticePlus02

@Composable
private fun BugReportForm(engagement: AmplitudeEngagementImpl, simulationContext: SimulationContext?) {
    // Taken from a composition local, so the typed text outlives this form and is still there when
    // the form is opened again.
    val state = LocalDebugBugReportUnsavedState.current
    val supportOverlay = LocalDebugSupportOverlayState.current
    val context = LocalContext.current
    // hasUnsavedText is recomputed from all three fields, so clearing one field keeps it true
    // while another still holds non-blank text.
    val edited = { state.hasUnsavedText = listOf(state.stepsToReproduce, state.expectedResults, state.actualResults).any { it.isNotBlank() } }
    DebugSection(title = "REPORT A BUG") {
        // Each change writes the field before calling edited, so the check sees the new value.
        OutlinedTextField(state.stepsToReproduce, { state.stepsToReproduce = it; edited() }, Modifier.fillMaxWidth(), label = { Text("Steps to reproduce") })
        OutlinedTextField(state.expectedResults, { state.expectedResults = it; edited() }, Modifier.fillMaxWidth(), label = { Text("Expected results") })
        OutlinedTextField(state.actualResults, { state.actualResults = it; edited() }, Modifier.fillMaxWidth(), label = { Text("Actual results") })
    }
    // shareBugReport reads the form before clearContent runs; reversing the order would send empty
    // fields. After sharing, the unsaved flag is reset and the overlay closes, which returns to
    // the tabs.
    ActionButton(
        action = {
            shareBugReport(context, engagement, simulationContext, state)
            state.clearFormContent()
            state.hasUnsavedText = false
            supportOverlay.value = DebugSupportOverlay.None
        },
        icon = Icons.Default.Share,
        title = "Share bug report",
    )
    // Back closes the overlay without clearing, so the text and hasUnsavedText stay for the next
    // time the form opens.
    ActionButton(action = { supportOverlay.value = DebugSupportOverlay.None }, icon = Icons.Default.Close, title = "Back")
}
