package com.amplitude.android.engagement.ui.formfactors

import android.graphics.Rect
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.PinFormFactor
import com.amplitude.android.engagement.types.PinPointerType
import com.amplitude.android.engagement.ui.LocalEngagement
import com.amplitude.android.engagement.ui.LocalNudgeViewManager
import com.amplitude.android.engagement.ui.NudgeViewManager
import com.amplitude.android.engagement.ui.anchoring.BeaconPointer
import com.amplitude.android.engagement.ui.anchoring.beaconSize
import com.amplitude.android.engagement.ui.anchoring.findViewsWithSelector
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private const val ARROW_SIZE_DP = 8f

/**
 * Looks up the first element matching [selector] (dp rect in window coordinates) and stores it in
 * [targetRect], or null when nothing matches.
 */
internal fun searchForTargetRectBySelector(
    coroutineScope: CoroutineScope,
    selector: String,
    nudgeViewManager: NudgeViewManager,
    targetRect: MutableState<Rect?>,
) {
    coroutineScope.launch {
        targetRect.value = nudgeViewManager.activity?.findViewsWithSelector(selector)?.firstOrNull()
    }
}

/**
 * A card pinned next to an anchor element, placed by the script's pin positioning, with an arrow
 * towards the anchor and an optional mask that leaves the anchor uncovered. Nothing shows while the
 * anchor is not found. When the pin is not open by default, a beacon on the anchor opens it.
 */
@Composable
internal fun PinView(
    nudge: Nudge,
    step: NudgeStep,
    stepIndex: Int = 0,
    onClose: () -> Unit,
) {
    val formFactor = step.formFactor as PinFormFactor
    val nudgeViewManager = LocalNudgeViewManager.current
    val engagement = LocalEngagement.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val theme = NudgeTheme.theme
    val scope = rememberCoroutineScope()
    val targetRect = remember { mutableStateOf<Rect?>(null) }
    val nudgeSize = remember { mutableStateOf(IntSize.Zero) }
    val pinNudgePosition = remember { mutableStateOf<PinNudgePosition?>(null) }
    var isOpen by remember { mutableStateOf(formFactor.isOpenByDefault) }

    DisposableEffect(formFactor.selector) {
        val subscriber = PinViewSubscriber(nudge, step, scope, formFactor.selector, nudgeViewManager, targetRect)
        subscriber()
        PinViewSubscriberDisposable(nudgeViewManager.subscribeToReposition(subscriber))
    }
    LaunchedEffect(targetRect.value, nudgeSize.value) {
        val rect = targetRect.value ?: return@LaunchedEffect
        engagement.contextManager.evaluate(PinNudgeScript(context, theme, step, rect, nudgeSize, pinNudgePosition))
    }
    val rect = targetRect.value ?: return
    if (!isOpen) {
        Box(Modifier.offset(rect.exactCenterX().dp - theme.beaconSize / 2, rect.exactCenterY().dp - theme.beaconSize / 2)) {
            BeaconPointer(onClick = { isOpen = true })
        }
        return
    }
    if (formFactor.isShowingMask) {
        DisposableEffect(Unit) {
            nudgeViewManager.updateTalkBackStateForNudgeMask(true)
            TalkBackDisposable(nudgeViewManager)
        }
    }
    Box(
        Modifier
            .fillMaxSize()
            .then(if (formFactor.isShowingMask) Modifier.drawBehind {
                clipRect(rect.left.dp.toPx(), rect.top.dp.toPx(), rect.right.dp.toPx(), rect.bottom.dp.toPx(), ClipOp.Difference) {
                    drawRect(Color.Black.copy(alpha = 0.5f))
                }
            } else Modifier)
            .pointerInput(step) { detectNudgeTaps(step, onClose) },
    ) {
        val position = pinNudgePosition.value
        val arrowPlacement = position?.placement?.takeIf { formFactor.pointer.type == PinPointerType.ARROW }
        // The arrow takes room between the anchor and the card.
        val gap = if (arrowPlacement != null) ARROW_SIZE_DP else 0f
        val side = position?.placement?.name?.substringBefore('_')
        val offsetX = (formFactor.offset?.x?.removeSuffix("px")?.toFloatOrNull() ?: 0f) +
            (if (side == "LEFT") -gap else if (side == "RIGHT") gap else 0f)
        val offsetY = (formFactor.offset?.y?.removeSuffix("px")?.toFloatOrNull() ?: 0f) +
            (if (side == "TOP") -gap else if (side == "BOTTOM") gap else 0f)
        Box(
            Modifier
                .offset(((position?.pos?.x?.toFloat() ?: 0f) + offsetX).dp, ((position?.pos?.y?.toFloat() ?: 0f) + offsetY).dp)
                // Measured while hidden, so the script can place it with its real size.
                .alpha(if (position == null) 0f else 1f)
                .onSizeChanged { size ->
                    nudgeSize.value = with(density) { IntSize(size.width.toDp().value.toInt(), size.height.toDp().value.toInt()) }
                }
                .then(
                    if (position != null && arrowPlacement != null) {
                        Modifier.nudgeArrow(arrowPlacement, position.arrow, theme.backgroundPrimaryColor)
                    } else Modifier,
                ),
        ) {
            NudgeCard(nudge, step, stepIndex, onClose, maxHeight = theme.popoverMaxHeight)
        }
    }
}

/**
 * Draws a triangle on the side of the card that faces its anchor: below the card for TOP
 * placements, above for BOTTOM, right of it for LEFT, left of it for RIGHT. [arrow] holds the
 * arrow's centre along that side in dp (the side's middle when null).
 */
internal fun Modifier.nudgeArrow(placement: Placement, arrow: Coords, color: Color): Modifier = drawBehind {
    val a = ARROW_SIZE_DP.dp.toPx()
    val cx = arrow.x?.toFloat()?.dp?.toPx() ?: (size.width / 2)
    val cy = arrow.y?.toFloat()?.dp?.toPx() ?: (size.height / 2)
    val path = Path()
    when (placement.name.substringBefore('_')) {
        "TOP" -> { path.moveTo(cx - a, size.height); path.lineTo(cx, size.height + a); path.lineTo(cx + a, size.height) }
        "BOTTOM" -> { path.moveTo(cx - a, 0f); path.lineTo(cx, -a); path.lineTo(cx + a, 0f) }
        "LEFT" -> { path.moveTo(size.width, cy - a); path.lineTo(size.width + a, cy); path.lineTo(size.width, cy + a) }
        else -> { path.moveTo(0f, cy - a); path.lineTo(-a, cy); path.lineTo(0f, cy + a) }
    }
    path.close()
    drawPath(path, color)
}
