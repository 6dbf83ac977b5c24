/*
 * Building blocks for the debug menu. There are titled sections, bordered cards and rows whose top
 * padding depends on whether they come first. There are also action buttons, a pin reposition
 * switch and a status header with an info tooltip. Cards add no inner padding: each row brings its
 * own through rowPadding, with a divider between rows. DebugSectionContent and
 * AdvancedSectionContent call content builders that return composable lambdas and invoke them at
 * once. The tooltip keeps its open state per icon and is placed above the icon by AboveAnchor.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.DebugStatus
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.ui.theme.DebugTheme

/**
 * Used for both the fill and the border in InfoCard, so the outline follows the same corners as
 * the background.
 */
private val cardShape = RoundedCornerShape(8.dp)

/**
 * Title in small semibold type, a small gap, then the content; there is no horizontal padding, so
 * the rows inside decide their own inset.
 */
@Composable
internal fun DebugSection(title: String, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        Text(title, color = DebugTheme.monochromeBase, fontSize = DebugTheme.fontSizeSmall, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.size(DebugTheme.smallGaps))
        content()
    }
}

/**
 * Content runs in ColumnScope, so rows stack top to bottom inside the bordered card.
 */
@Composable
internal fun InfoCard(content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(DebugTheme.rowBackground, cardShape).border(1.dp, DebugTheme.rowBorder, cardShape),
        content = content,
    )
}

/** The first row of a card gets the full top gap; later rows sit under a divider. */
private fun rowPadding(isFirst: Boolean) =
    Modifier.padding(
        start = DebugTheme.mediumGaps,
        end = DebugTheme.mediumGaps,
        top = if (isFirst) DebugTheme.mediumGaps else DebugTheme.smallGaps,
        bottom = DebugTheme.smallGaps,
    )

/**
 * The caller's modifier is applied before the padding, so a clickable passed in covers the whole
 * row, padding included.
 */
@Composable
internal fun SelectableRow(label: String, modifier: Modifier, isFirst: Boolean) {
    Row(modifier.fillMaxWidth().then(rowPadding(isFirst)), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = DebugTheme.monochromePlus05, fontSize = DebugTheme.fontSizeMedium)
        Icon(Icons.Default.KeyboardArrowRight, contentDescription = null, tint = DebugTheme.monochromeBase)
    }
}

/**
 * The label takes the remaining width through weight(1f) and the value keeps its own width at the
 * end; color is applied only to the value.
 */
@Composable
internal fun DebugInfoRow(label: String, value: String, isFirst: Boolean = false, color: Color) {
    Row(Modifier.fillMaxWidth().then(rowPadding(isFirst)), horizontalArrangement = Arrangement.spacedBy(DebugTheme.smallGaps)) {
        Text(label, Modifier.weight(1f), color = DebugTheme.monochromePlus05, fontSize = DebugTheme.fontSizeMedium)
        Text(value, color = color, fontSize = DebugTheme.fontSizeMedium)
    }
}

@Composable
internal fun DebugHorizontalDivider() {
    HorizontalDivider(color = DebugTheme.monochromeMinus03)
}

/**
 * Icon and title share the primary colour, so the whole button reads as one action.
 */
@Composable
internal fun ActionButton(action: () -> Unit, icon: ImageVector, title: String) {
    TextButton(onClick = action, modifier = Modifier.padding(horizontal = DebugTheme.smallGaps)) {
        Icon(icon, contentDescription = null, tint = DebugTheme.analyticsCorePrimaryBase)
        Spacer(Modifier.width(DebugTheme.smallGaps))
        Text(title, color = DebugTheme.analyticsCorePrimaryBase, fontSize = DebugTheme.fontSizeMedium)
    }
}

/**
 * The switch only reports changes through onPinRepositionToggleChanged; the caller owns the
 * checked state and passes it back in.
 */
@Composable
internal fun PinDebuggingView(repositionPinsPeriodically: Boolean, onPinRepositionToggleChanged: (Boolean) -> Unit) {
    Row(rowPadding(true), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("Reposition pins periodically", color = DebugTheme.monochromePlus05, fontSize = DebugTheme.fontSizeMedium)
            Text("Re-measures pin targets every second", color = DebugTheme.monochromeBase, fontSize = DebugTheme.fontSizeSmall)
        }
        Switch(checked = repositionPinsPeriodically, onCheckedChange = onPinRepositionToggleChanged)
    }
}

/**
 * Detail content appears only when both the nudge and the simulation context are set; otherwise a
 * placeholder line is shown.
 */
@Composable
internal fun DebugSectionContent(
    simulatedNudge: Nudge?,
    simulationContext: SimulationContext?,
    isNudgeRendering: Boolean,
    onClose: (Boolean) -> Unit,
    engagement: AmplitudeEngagementImpl,
    onDismiss: (() -> Unit)?,
) {
    if (simulatedNudge != null && simulationContext != null) {
        SimulatedNudgeContent(simulatedNudge, simulationContext, isNudgeRendering, onClose, engagement, onDismiss)()
    } else {
        Text("No guide or survey selected", rowPadding(true), color = DebugTheme.monochromeBase)
    }
}

/**
 * Same pattern: the content builder returns a composable lambda, which is invoked here with the
 * possibly null callback.
 */
@Composable
internal fun AdvancedSectionContent(repositionPinsPeriodically: Boolean, onPinRepositionToggleChanged: ((Boolean) -> Unit)?) {
    PinRepositionContent(repositionPinsPeriodically, onPinRepositionToggleChanged)()
}

/** Header of a limit/trigger/throttle block: status icon, title, info tooltip and the status message. */
@Composable
internal fun DebugStatusHeader(title: String, status: DebugStatus, info: String, message: String?) {
    // One row holds the status icon in the status colour, the title and the tooltip icon, with a
    // half gap before the tooltip.
    Row(rowPadding(true), verticalAlignment = Alignment.CenterVertically) {
        Icon(status.icon, contentDescription = status.name, tint = status.color, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(DebugTheme.smallGaps))
        Text(title, color = DebugTheme.monochromePlus05, fontSize = DebugTheme.fontSizeLarge, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.width(DebugTheme.smallGaps / 2))
        DebugInfoTooltip(info)
    }
    // The message line appears only when message is non-null and uses the status colour, so the
    // text matches the icon.
    message?.let { Text(it, Modifier.padding(horizontal = DebugTheme.mediumGaps), color = status.color, fontSize = DebugTheme.fontSizeSmall) }
}

/** Info icon that toggles a dark bubble above it, with an arrow pointing at the icon. */
@Composable
private fun DebugInfoTooltip(text: String) {
    // Remembered per tooltip instance and given to both the icon click action and the popup
    // dismiss action.
    val showTooltip = remember { mutableStateOf(false) }
    Box {
        Icon(
            Icons.Default.Info,
            contentDescription = "More info",
            tint = DebugTheme.monochromeBase,
            modifier = Modifier.size(16.dp).clickable(onClick = TooltipToggleAction(showTooltip)),
        )
        if (showTooltip.value) {
            // The popup exists only while showTooltip is true; AboveAnchor places it over the info
            // icon.
            Popup(popupPositionProvider = AboveAnchor, onDismissRequest = TooltipDismissAction(showTooltip)) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text,
                        Modifier.width(240.dp).background(DebugTheme.analyticsCorePlus05, RoundedCornerShape(4.dp)).padding(DebugTheme.smallGaps),
                        color = DebugTheme.monochromeMinus05,
                        fontSize = DebugTheme.fontSizeSmall,
                    )
                    // The arrow sits under the bubble in the same colour, so with the column
                    // centred it points down at the icon.
                    Box(Modifier.size(12.dp, 6.dp).background(DebugTheme.analyticsCorePlus05, GenericShape(TooltipArrowPath)))
                }
            }
        }
    }
}

/**
 * Centres the popup over the anchor and keeps it inside the window width. With anchor centre x
 * 100, popup width 240 and window width 1080, x is 100 - 120 = -20, clamped to 0. The popup's
 * bottom edge sits on the anchor's top.
 */
private object AboveAnchor : PopupPositionProvider {
    override fun calculatePosition(anchorBounds: IntRect, windowSize: IntSize, layoutDirection: LayoutDirection, popupContentSize: IntSize) =
        IntOffset(
            (anchorBounds.center.x - popupContentSize.width / 2).coerceIn(0, maxOf(0, windowSize.width - popupContentSize.width)),
            anchorBounds.top - popupContentSize.height,
        )
}
