/*
 * Draws the pulsing beacon pointer at a size taken from the theme. beaconSize adds the content
 * inset on both sides of the dot, and BeaconPointer uses it for a clickable box that holds a halo
 * which grows and fades over a fixed dot.
 */
package com.amplitude.android.engagement.ui.anchoring

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import com.amplitude.android.engagement.ui.theme.Theme

/** Outer size of the beacon: the dot plus its halo on each side. */
internal val Theme.beaconSize: Dp
    get() = ((beacon.heightSmall ?: heightSmall) + 2 * (beacon.contentInset ?: 0f)).dp

/**
 * A dot in the theme's beacon colour with a halo that pulses out from it; tapping it runs [onClick].
 */
@Composable
fun BeaconPointer(onClick: () -> Unit) {
    val theme = NudgeTheme.theme
    val beacon = theme.beacon
    // The beacon's own heightSmall wins over the theme's; the same fallback is in beaconSize, so
    // the dot and the outer box agree.
    val dot = (beacon.heightSmall ?: theme.heightSmall).dp
    // A layoutCornerRadius, when set, overrides cornerRadius; the dot and the halo share this
    // shape.
    val shape = RoundedCornerShape((beacon.layoutCornerRadius ?: beacon.cornerRadius).dp)
    // pulse runs from 0 to 1 over 1200 ms and then jumps back to 0, so each pulse starts again at
    // the dot.
    val pulse by rememberInfiniteTransition(label = "beacon").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1200), RepeatMode.Restart),
        label = "beaconPulse",
    )
    Box(Modifier.size(theme.beaconSize).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        // Halo size grows from the dot to beaconSize while its alpha falls to 0; with a dot of 8
        // and an inset of 4, beaconSize is 16 dp, and at pulse 0.5 the halo is 12 dp at half
        // opacity.
        Box(Modifier.size(dot + (theme.beaconSize - dot) * pulse).alpha(1f - pulse).background(beacon.backgroundColor, shape))
        // Drawn after the halo, so the solid dot stays on top.
        Box(Modifier.size(dot).background(beacon.backgroundColor, shape))
    }
}
