package com.amplitude.android.engagement.ui.anchoring

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.semantics
import com.amplitude.android.engagement.AmplitudeEngagement
import com.amplitude.android.engagement.types.CardPosition
import com.amplitude.android.engagement.ui.cardembed.CardEmbedContentView
import com.amplitude.android.engagement.ui.cardembed.CardEmbedRegistry
import java.util.concurrent.atomic.AtomicInteger

/**
 * Wraps [content] as the anchor [tag]: guides find it by the tag, taps on it are reported, and a
 * card published for the tag is shown before, after or instead of it.
 *
 * @param onTrigger Action registered for [tag] while the view is in the composition.
 */
@Composable
fun AmplitudeView(
    engagement: AmplitudeEngagement,
    tag: String,
    modifier: Modifier = Modifier,
    onTrigger: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val unregisterGeneration = remember { AtomicInteger(0) }
    val mainHandler = remember { Handler(Looper.getMainLooper()) }
    DisposableEffect(tag) {
        // A newer generation makes a pending unregister of this tag skip.
        unregisterGeneration.incrementAndGet()
        CardEmbedRegistry.registerAnchoredView(tag)
        AmplitudeViewDisposable(tag, unregisterGeneration, mainHandler)
    }
    val card = CardEmbedRegistry.cachedContent(tag)
    Column(modifier) {
        if (card?.position == CardPosition.BEFORE) CardEmbedContentView(card)
        Box(Modifier.amplitudeView(engagement, tag, onTrigger)) {
            if (card?.position == CardPosition.REPLACE) CardEmbedContentView(card) else content()
        }
        if (card?.position == CardPosition.AFTER) CardEmbedContentView(card)
    }
}

/**
 * Tags the composable so guides can find it by [tag], reports layout changes and taps, and
 * registers [onTrigger] for the tag. Unlike [AmplitudeView], it hosts no card embed.
 */
@Stable
fun Modifier.amplitudeViewSemantics(
    engagement: AmplitudeEngagement,
    tag: String,
    onTrigger: (() -> Unit)? = null,
): Modifier = composed {
    if (onTrigger != null) {
        DisposableEffect(tag, RegisterSemanticsTagEffect(tag, onTrigger))
    }
    semantics(properties = AmplitudeViewTagSemantics(tag))
        .onGloballyPositioned(LayoutChangeListener(engagement))
        .pointerInput(tag) { awaitTapGestures(tag) }
}
