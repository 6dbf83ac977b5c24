/*
 * Formats already-collected debug log lists into one plain-text attachment.
 * buildLogsAttachmentText turns each list into a body, using a placeholder when the list is empty,
 * and wraps each body in a titled section via logSection. It then joins the three sections with
 * blank lines. General entries also get a level label through generalAttachmentBlock and
 * attachmentLogPrefix. The object holds no state.
 */
package com.amplitude.android.engagement.ui.debug

import com.amplitude.android.engagement.AmplitudeLogLevel
import com.amplitude.android.engagement.util.debug.DebugLogsEntry
import com.amplitude.android.engagement.util.debug.DebugTimelineEntry

internal object BugReportLogsSnapshot {
    /**
     * Builds the logs attachment text from already snapshotted lists: one section each for
     * view hierarchy updates, SDK calls and general logs, with entries in reverse order.
     */
    fun buildLogsAttachmentText(
        viewHierarchyEntries: List<DebugTimelineEntry>,
        sdkCallEntries: List<DebugTimelineEntry>,
        generalEntries: List<DebugLogsEntry>,
    ): String {
        val viewHierarchyBody =
            if (viewHierarchyEntries.isEmpty()) {
                "No logs to show."
            } else {
                // reversed() puts the list's last element first. Entries are separated by a blank
                // line, and each is a timestamp line followed by the message line.
                viewHierarchyEntries.reversed().joinToString("\n\n") { entry ->
                    "${DebugTimelineEntry.formatTimestamp(entry.timestamp)}\n${entry.message}"
                }
            }
        val sdkCallsBody =
            if (sdkCallEntries.isEmpty()) {
                "No logs to show."
            } else {
                sdkCallEntries.reversed().joinToString("\n\n") { entry ->
                    "${DebugTimelineEntry.formatTimestamp(entry.timestamp)}\n${entry.message}"
                }
            }
        val generalBody =
            if (generalEntries.isEmpty()) {
                "No logs to show."
            } else {
                generalEntries.reversed().joinToString("\n\n") { entry ->
                    generalAttachmentBlock(entry)
                }
            }
        // Section order is fixed: view hierarchy, SDK calls, then general logs. A blank line
        // separates each section.
        return listOf(
            logSection("View Hierarchy Updates", viewHierarchyBody),
            logSection("Analytics SDK calls", sdkCallsBody),
            logSection("General Logs", generalBody),
        ).joinToString("\n\n")
    }

    /**
     * For example, logSection("General Logs", "x") yields "----------\nGeneral
     * Logs\n----------\n\nx", with an empty line between the header and the body.
     */
    private fun logSection(title: String, body: String): String {
        return listOf(
            "----------",
            title,
            "----------",
            "",
            body,
        ).joinToString("\n")
    }

    private fun attachmentLogPrefix(level: AmplitudeLogLevel): String {
        return when (level) {
            AmplitudeLogLevel.DEBUG -> "Debug"
            AmplitudeLogLevel.VERBOSE -> "Info"
            AmplitudeLogLevel.WARN -> "Warning"
            AmplitudeLogLevel.ERROR -> "Error"
            // An empty prefix tells generalAttachmentBlock to print the message without a
            // bracketed label.
            AmplitudeLogLevel.NONE -> ""
        }
    }

    private fun generalAttachmentBlock(entry: DebugLogsEntry): String {
        val formattedTimestamp = DebugTimelineEntry.formatTimestamp(entry.timestamp)
        val levelPrefix = attachmentLogPrefix(entry.level)
        // For example, a WARN entry with message "disk full" shows as "[Warning] disk full". A
        // NONE entry shows only "disk full".
        val displayMessage = if (levelPrefix.isEmpty()) entry.message else "[$levelPrefix] ${entry.message}"
        return "$formattedTimestamp\n$displayMessage"
    }
}
