/*
 * Anchors a tooltip marker to an element of the host screen and opens the step's card beside that
 * marker. positionTooltip looks up the anchor through the NudgeViewManager's activity and writes
 * either a clamped offset or the UNPLACED sentinel into a MutableState. TooltipView owns that
 * state. It builds a TooltipSubscriber from the same inputs, invokes it once on entry, registers
 * it for reposition notices and reads the state to draw. It then stacks a tap-to-close backdrop,
 * the marker and a measured bubble in one full-screen Box, and keeps the open flag and the bubble
 * size as remembered state.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.BeaconMarker
import com.amplitude.android.engagement.types.IconMarker
import com.amplitude.android.engagement.types.ImageMarker
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.TooltipFormFactor
import com.amplitude.android.engagement.types.TooltipPointerType
import com.amplitude.android.engagement.types.TooltipPosition
import com.amplitude.android.engagement.types.TooltipShowOn
import com.amplitude.android.engagement.ui.LocalNudgeViewManager
import com.amplitude.android.engagement.ui.NudgeViewManager
import com.amplitude.android.engagement.ui.anchoring.beaconSize
import com.amplitude.android.engagement.ui.anchoring.findViewsWithSelector
import com.amplitude.android.engagement.ui.formfactors.content.TooltipMarker
import com.amplitude.android.engagement.ui.theme.NudgeTheme

/** Marker position while its anchor is not found: nothing is drawn. */
private val UNPLACED = IntOffset(Int.MIN_VALUE, Int.MIN_VALUE)
/**
 * Gap in dp between the marker's edge and the bubble on whichever side the bubble is placed.
 */
private const val BUBBLE_GAP_DP = 8

/**
 * Places the marker of [formFactor] (of [markerSize]) against the first element matching
 * [selector]: outside its left or right edge, or inside it for the inline positions, vertically
 * centred, moved by the positioning offset and kept on the screen. All values are in dp.
 */
internal suspend fun positionTooltip(
    nudgeViewManager: NudgeViewManager,
    selector: String,
    formFactor: TooltipFormFactor,
    markerSize: DpSize,
    screenWidth: Int,
    screenHeight: Int,
    markerPosition: MutableState<IntOffset>,
) {
    // Only the first match counts. A missing activity or no match leaves the marker UNPLACED, and
    // TooltipView then draws nothing.
    val rect = nudgeViewManager.activity?.findViewsWithSelector(selector)?.firstOrNull()
    if (rect == null) {
        markerPosition.value = UNPLACED
        return
    }
    // Dp values are truncated to whole units, so a 24.5 dp marker is placed as 24.
    val width = markerSize.width.value.toInt()
    val height = markerSize.height.value.toInt()
    val positioning = formFactor.marker.positioning
    // Outside positions put the marker beyond the anchor's edge, and inline positions put it
    // inside. With rect.left 200 and width 24, LEFT gives 176 and INLINE_LEFT gives 200. Each
    // offset string loses a trailing px and is parsed as a float, so "10px" adds 10, "12.7px" adds
    // 12 and anything unparsable adds 0.
    val x = when (positioning.position) {
        TooltipPosition.LEFT -> rect.left - width
        TooltipPosition.RIGHT -> rect.right
        TooltipPosition.INLINE_LEFT -> rect.left
        TooltipPosition.INLINE_RIGHT -> rect.right - width
    } + (positioning.offset.x.removeSuffix("px").toFloatOrNull() ?: 0f).toInt()
    // Centres the marker on the anchor before the y offset is added: a centerY of 300 with height
    // 24 gives 288.
    val y = rect.centerY() - height / 2 + (positioning.offset.y.removeSuffix("px").toFloatOrNull() ?: 0f).toInt()
    // Clamping keeps the whole marker on screen. maxOf(0, ...) stops coerceIn from throwing when
    // the marker is larger than the screen.
    markerPosition.value = IntOffset(
        x.coerceIn(0, maxOf(0, screenWidth - width)),
        y.coerceIn(0, maxOf(0, screenHeight - height)),
    )
}

/**
 * A marker (icon, image or beacon) next to an anchor element; tapping it (or hovering it, for
 * hover tooltips) opens the step in a bubble beside the marker. A tap outside closes the bubble;
 * the nudge itself stays.
 */
@Composable
internal fun TooltipView(
    nudge: Nudge,
    step: NudgeStep,
    stepIndex: Int = 0,
) {
    // The cast throws if the step carries any other form factor, so only tooltip steps may be
    // routed here.
    val formFactor = step.formFactor as TooltipFormFactor
    val nudgeViewManager = LocalNudgeViewManager.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val theme = NudgeTheme.theme
    val scope = rememberCoroutineScope()
    // Icon and image markers are square, using their width or 24 dp when none is set. The beacon
    // uses the theme's beacon size.
    val markerSize = when (val marker = formFactor.marker) {
        is BeaconMarker -> DpSize(theme.beaconSize, theme.beaconSize)
        is IconMarker -> (marker.width ?: 24).dp.let { DpSize(it, it) }
        is ImageMarker -> (marker.width ?: 24).dp.let { DpSize(it, it) }
    }
    val screenWidth = configuration.screenWidthDp
    val screenHeight = configuration.screenHeightDp
    // Shared with the subscriber, and every write to it recomposes this view.
    val markerPosition = remember { mutableStateOf(UNPLACED) }
    var isOpen by remember { mutableStateOf(false) }
    // Bubble size in whole dp; it stays Zero until the bubble has been measured once.
    var bubbleSize by remember { mutableStateOf(IntSize.Zero) }
    // The structured selector takes priority over the plain anchor string.
    val selector = formFactor.anchorSelector?.selector ?: formFactor.anchor

    // Keyed on every input to placement, so a change to any of them builds a new subscriber. The
    // subscriber runs once immediately, so the marker is placed without waiting for a reposition
    // notice. The wrapped handle is the disposal that the effect runs on a key change or on exit.
    DisposableEffect(selector, markerSize, screenWidth, screenHeight) {
        val subscriber = TooltipSubscriber(scope, nudgeViewManager, selector, formFactor, markerSize, screenWidth, screenHeight, markerPosition)
        subscriber()
        TooltipDisposable(nudgeViewManager.subscribeToReposition(subscriber))
    }
    // While the anchor is not found, nothing is composed, not even the backdrop.
    val marker = markerPosition.value.takeIf { it != UNPLACED } ?: return

    Box(Modifier.fillMaxSize()) {
        // Drawn first so that the marker and the bubble sit above it. A tap anywhere else lands
        // here and closes only the bubble, while the nudge stays.
        if (isOpen) {
            Box(Modifier.fillMaxSize().pointerInput(Unit) { detectTapGestures { isOpen = false } })
        }
        Box(
            Modifier
                .offset(marker.x.dp, marker.y.dp)
                .then(if (formFactor.showOn == TooltipShowOn.HOVER) Modifier.pointerInput(Unit) {
                    // Enter opens the bubble and Exit closes it. Other event types match neither
                    // branch, and the loop keeps waiting.
                    awaitPointerEventScope {
                        while (true) {
                            when (awaitPointerEvent().type) {
                                PointerEventType.Enter -> isOpen = true
                                PointerEventType.Exit -> isOpen = false
                            }
                        }
                    }
                } else Modifier),
        ) {
            // A tap toggles the bubble in both show modes, so a hover tooltip can also be opened
            // or closed by tapping.
            TooltipMarker(formFactor.marker, onClick = { isOpen = !isOpen })
        }
        if (isOpen) {
            // Beside the marker on the side with more room, vertically centred on it, on screen.
            val gap = BUBBLE_GAP_DP
            val markerRight = marker.x + markerSize.width.value.toInt()
            // When the marker's centre lies left of the screen's middle, the bubble goes on its
            // right. With screenWidth 400, marker.x 100 and width 24, the centre 112 is under 200,
            // so x becomes 124 + 8 = 132.
            val onRight = marker.x + markerSize.width.value / 2 < screenWidth / 2
            val x = if (onRight) markerRight + gap else marker.x - gap - bubbleSize.width
            val markerCentreY = marker.y + markerSize.height.value.toInt() / 2
            // The bubble is clamped vertically here and horizontally in the offset below, so it
            // can overlap the marker when neither side has room.
            val y = (markerCentreY - bubbleSize.height / 2).coerceIn(0, maxOf(0, screenHeight - bubbleSize.height))
            // The bubble stays invisible until it is first measured, because its position depends
            // on bubbleSize and would be wrong while that is Zero. onSizeChanged converts pixels
            // to whole dp to match the other offsets.
            Box(
                Modifier
                    .offset(x.coerceIn(0, maxOf(0, screenWidth - bubbleSize.width)).dp, y.dp)
                    .alpha(if (bubbleSize == IntSize.Zero) 0f else 1f)
                    .onSizeChanged { size ->
                        bubbleSize = with(density) { IntSize(size.width.toDp().value.toInt(), size.height.toDp().value.toInt()) }
                    }
                    .then(
                        if (formFactor.pointer?.type == TooltipPointerType.ARROW) {
                            // The arrow's y is the marker's centre relative to the bubble's top. A
                            // centre of 300 with the bubble at 250 puts the arrow 50 dp down, on
                            // the side facing the marker.
                            Modifier.nudgeArrow(
                                if (onRight) Placement.RIGHT else Placement.LEFT,
                                Coords(null, markerCentreY - y),
                                theme.backgroundPrimaryColor,
                            )
                        } else Modifier,
                    ),
            ) {
                // Closing the card only hides the bubble; the marker stays on screen.
                NudgeCard(nudge, step, stepIndex, onClose = { isOpen = false }, maxHeight = theme.tooltipMaxHeight)
            }
        }
    }
}
