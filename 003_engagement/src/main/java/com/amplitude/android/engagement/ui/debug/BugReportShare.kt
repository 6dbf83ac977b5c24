/*
 * Builds a plain-text bug report and hands it to the system share chooser. A support context taken
 * from the current simulation gives the guide title, variant, step, key, user, screen and device
 * properties. The body joins these to the three form fields. The three debug log buffers go into a
 * cache file, which is attached through the file provider as a stream.
 */
package com.amplitude.android.engagement.ui.debug

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.amplitude.android.engagement.AmplitudeEngagementFileProvider
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.util.debug.AnalyticsSdkCallsLogsBuffer
import com.amplitude.android.engagement.util.debug.DebugLogsBuffer
import com.amplitude.android.engagement.util.debug.ViewHierarchyLogsBuffer
import java.io.File

/**
 * Opens the share sheet with the bug report text (form fields, debug session details, user and
 * device properties) and the captured logs as an attached file.
 */
internal fun shareBugReport(
    context: Context,
    engagement: AmplitudeEngagementImpl,
    simulationContext: SimulationContext?,
    form: DebugBugReportUnsavedState,
) {
    val nudge = simulationContext?.simulatedNudge
    // With no simulation the title is empty and variant and step show "-"; the step is 1-based, so
    // currentStepIndex 0 with 3 steps gives "1 of 3".
    val support = buildDebugSupportContext(
        engagement,
        simulationContext,
        currentNudgeTitle = nudge?.title ?: "",
        currentVariantIdText = nudge?.variantId?.toString() ?: "-",
        stepSummary = simulationContext?.let { "${it.currentStepIndex + 1} of ${it.simulatedNudge.steps.size}" } ?: "-",
    )
    // Each section ends with a blank line, so the recipient sees steps, expected and actual
    // results as separate blocks, followed by the support context.
    val body = buildString {
        append("Steps to reproduce:\n${form.stepsToReproduce}\n\n")
        append("Expected results:\n${form.expectedResults}\n\n")
        append("Actual results:\n${form.actualResults}\n\n")
        append("Guide / survey: ${support.nudgeTitle}\nVariant: ${support.variantId}\nStep: ${support.stepSummary}\n")
        append("Project API key: ${support.projectApiKey}\nUser: ${support.userId}\nScreen: ${support.screen}\n")
        support.userDeviceProperties.forEach { (key, value) -> append("$key: $value\n") }
    }
    // The file lives in the reports directory under cacheDir that the file provider serves; mkdirs
    // creates it on first use, and each share overwrites the same file.
    val logs = File(context.cacheDir, AmplitudeEngagementFileProvider.REPORTS_DIR).apply { mkdirs() }.resolve("debug-logs.txt")
    logs.writeText(
        BugReportLogsSnapshot.buildLogsAttachmentText(
            ViewHierarchyLogsBuffer.entries.value,
            AnalyticsSdkCallsLogsBuffer.entries.value,
            DebugLogsBuffer.entries.value,
        ),
    )
    // FLAG_GRANT_READ_URI_PERMISSION lets the app that receives the share read the content URI of
    // the attached log file.
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, "Bug report: ${support.nudgeTitle}")
        .putExtra(Intent.EXTRA_TEXT, body)
        .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, AmplitudeEngagementFileProvider.authority(context), logs))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // Started from the given context, so the chooser opens over it.
    context.startActivity(Intent.createChooser(send, "Share bug report"))
}
