/*
 * Shows a floating debug button as a ComposeView added to the current activity's root view, and
 * moves it to each new activity while it is shown. show subscribes to activity changes, turns on
 * debug log capture and, if the stored flag is set, starts a repeating main-thread tick that
 * repositions pin nudges; hide undoes each of these. The dragged position, menu flag and bug
 * report state live in this manager rather than in the view, so a view rebuilt for another
 * activity reappears where it was. Activity-change callbacks are posted to the main-looper handler
 * before the view is moved.
 */
package com.amplitude.android.engagement.ui.debug

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ComposeView
import com.amplitude.android.engagement.ActivityMonitorListener
import com.amplitude.android.engagement.AmplitudeEngagementActivityMonitor
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.ui.findRootViewForActivity
import com.amplitude.android.engagement.ui.theme.DebugTheme
import com.amplitude.android.engagement.util.AmplitudeLifecycleOwner
import com.amplitude.android.engagement.util.debug.DebugLogsCaptureCoordinator

/**
 * Floating debug button over the current activity, opening the debug menu sheet. It follows the
 * user across activities while shown and keeps its dragged position and menu state.
 */
internal class DebugOverlayManager(val engagement: AmplitudeEngagementImpl) {
    /**
     * Lives on the manager rather than in a composition, so it keeps its value when the overlay
     * view is rebuilt; it starts at None.
     */
    val supportOverlayState: MutableState<DebugSupportOverlay> = mutableStateOf(DebugSupportOverlay.None)
    /**
     * One instance for the manager's whole life, shared by the sheet, the sheet's dismiss guards
     * and the unsaved-report alert.
     */
    val bugReportState = DebugBugReportUnsavedState()
    /**
     * Read only when a new overlay composition seeds its local menu state; hide resets it to
     * false.
     */
    var showMenuState = false

    private var overlayView: ComposeView? = null
    /**
     * Pixel coordinates, null until rememberOverlayPosition runs; null makes attach fall back to
     * the default spot.
     */
    private var overlayX: Float? = null
    private var overlayY: Float? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Re-posts itself after every run, so once posted it repeats every PIN_REPOSITION_INTERVAL_MS
     * until its callbacks are removed.
     */
    private val repositionTick = object : Runnable {
        override fun run() {
            engagement.repositionPinNudges()
            handler.postDelayed(this, PIN_REPOSITION_INTERVAL_MS)
        }
    }
    private val activityListener = object : ActivityMonitorListener {
        override fun onActivityChanged(activity: Activity) {
            // The null check drops callbacks that arrive after hide, because hide clears
            // overlayView before unsubscribing.
            handler.post { if (overlayView != null) attach(activity) }
        }
    }

    fun show() {
        // With no current activity nothing happens, not even the subscription.
        val activity = AmplitudeEngagementActivityMonitor.getActivity() ?: return
        // A null view means the overlay is not shown yet, so subscribing, log capture and the
        // timer are set up only on the first show; later calls just re-attach.
        if (overlayView == null) {
            AmplitudeEngagementActivityMonitor.subscribe(activityListener)
            DebugLogsCaptureCoordinator.setAllCapturing(true)
            // The timer starts only when the stored value is exactly true; missing storage or a
            // missing key leaves it off.
            if (engagement.localStorage?.getBoolean(PIN_REPOSITION_KEY) == true) startPinRepositionTimer()
        }
        attach(activity)
    }

    fun hide() {
        removeOverlayView()
        AmplitudeEngagementActivityMonitor.unsubscribe(activityListener)
        stopPinRepositionTimer()
        showMenuState = false
        DebugLogsCaptureCoordinator.setAllCapturing(false)
    }

    fun startPinRepositionTimer() {
        // Removing pending ticks first keeps a single tick chain, so calling this twice does not
        // double the rate.
        handler.removeCallbacks(repositionTick)
        handler.post(repositionTick)
    }

    fun stopPinRepositionTimer() {
        handler.removeCallbacks(repositionTick)
    }

    /**
     * Stores the view's current x and y so the next attach, in this or another activity, places
     * the button at the same spot.
     */
    fun rememberOverlayPosition(view: ComposeView) {
        overlayX = view.x
        overlayY = view.y
    }

    private fun attach(activity: Activity) {
        val root = activity.findRootViewForActivity()
        // Already attached to this root, so repeated show calls or activity callbacks for the same
        // activity do not rebuild the view.
        if (overlayView?.parent === root) return
        removeOverlayView()
        val view = ComposeView(activity)
        root.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Done after the view is in the hierarchy and before setContent at the end of this method.
        AmplitudeLifecycleOwner(view, activity).attach()
        val density = activity.resources.displayMetrics.density
        // Default x leaves the button width plus 16 dp from the right edge, in pixels: a 1080 px
        // root, a 48 dp button and density 2.5 give 1080 - 64 × 2.5 = 920.
        view.x = overlayX ?: (root.width - (DebugTheme.debugButtonSize.value + 16) * density)
        // Default y is 60% down the root, so a 2000 px root gives 1200.
        view.y = overlayY ?: (root.height * 0.6f)
        view.setContent { Overlay(view) }
        overlayView = view
    }

    private fun removeOverlayView() {
        // Removes the view from whatever parent holds it, which may be the previous activity's
        // root.
        overlayView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        overlayView = null
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun Overlay(view: ComposeView) {
        // Both flags start from showMenuState, and prevShowDebugMenu is handed to
        // DebugMenuCloseAction together with the live flag.
        val showDebugMenu = remember { mutableStateOf(showMenuState) }
        val prevShowDebugMenu = remember { mutableStateOf(showMenuState) }
        val repositionPinsPeriodically = remember {
            mutableStateOf(engagement.localStorage?.getBoolean(PIN_REPOSITION_KEY) ?: false)
        }
        // Keyed on the flag, so the action runs on first composition and again on every open or
        // close.
        LaunchedEffect(showDebugMenu.value) { DebugMenuCloseAction(this@DebugOverlayManager, prevShowDebugMenu, showDebugMenu)() }

        Box(
            modifier = Modifier
                .size(DebugTheme.debugButtonSize)
                .clip(RoundedCornerShape(DebugTheme.debugButtonRadius))
                .background(DebugTheme.analyticsCorePrimaryBase)
                .border(DebugTheme.debugButtonBorderSize, DebugTheme.monochromeMinus05, RoundedCornerShape(DebugTheme.debugButtonRadius))
                .pointerInput(Unit, PinDragGestures(view, this))
                .clickable(onClick = OpenDebugMenuAction(showDebugMenu)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Default.Build, contentDescription = "Debug menu", tint = DebugTheme.monochromeMinus05)
        }

        // The sheet exists only while the flag is true; closing it removes it from composition.
        if (showDebugMenu.value) {
            ModalBottomSheet(
                onDismissRequest = CloseDebugMenuRequest(bugReportState, showDebugMenu),
                sheetState = rememberModalBottomSheetState(true, DebugSheetValueGuard(bugReportState)),
                containerColor = DebugTheme.modalBackground,
            ) {
                with(DebugSheetContent(this@DebugOverlayManager, bugReportState, this@DebugOverlayManager, showDebugMenu, repositionPinsPeriodically)) {
                    Content()
                }
            }
        }
        // Driven by the shared bug report state alone, so the alert can show whether or not the
        // sheet is open.
        if (bugReportState.showCloseForSheetDismiss) {
            AlertDialog(
                onDismissRequest = DebugCloseSheetAction(bugReportState),
                confirmButton = { DebugSheetButtonContent(bugReportState, showDebugMenu).Content() },
                dismissButton = { DebugDiscardButtonContent(bugReportState, showDebugMenu).Content() },
                title = { Text("Unsaved bug report") },
                text = { Text("The bug report has text that was not sent.") },
            )
        }
    }

    private companion object {
        /**
         * Key of the stored flag that decides whether the repositioning tick starts on show.
         */
        const val PIN_REPOSITION_KEY = "debug_pinReposition"
        const val PIN_REPOSITION_INTERVAL_MS = 1000L
    }
}
