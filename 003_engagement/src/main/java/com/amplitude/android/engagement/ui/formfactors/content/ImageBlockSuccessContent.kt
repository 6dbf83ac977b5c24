/*
 * Renders a successfully loaded image for an image block, fading it in and sizing it to the
 * picture's own proportions. A remembered visibility flag is handed to ImageBlockVisibleEffect
 * through a LaunchedEffect keyed on Unit, so that effect starts once each time this enters
 * composition. The flag drives the fade-in animation. The painter's intrinsic size sets the aspect
 * ratio, and the image fills the available width with corners clipped to the theme radius.
 */
package com.amplitude.android.engagement.ui.formfactors.content

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.amplitude.android.engagement.types.ImageBlock
import com.amplitude.android.engagement.ui.theme.NudgeTheme

internal class ImageBlockSuccessContent(private val block: ImageBlock) {
    @Composable
    operator fun invoke(scope: SubcomposeAsyncImageScope, success: AsyncImagePainter.State.Success) {
        // Remembered so the flag survives recomposition; starting false gives a target alpha of 0,
        // so the first frame is fully transparent.
        val visible = remember { mutableStateOf(false) }
        // Show image on the next composition once initialized to trigger the alpha transition.
        LaunchedEffect(Unit, ImageBlockVisibleEffect(visible))

        // Begins at the first target, 0, and runs a 150 ms tween each time visible changes.
        val imageAlpha by animateFloatAsState(
            targetValue = if (visible.value) 1f else 0f,
            animationSpec = tween(150),
        )

        // Calculate aspect ratio based on the loaded image's intrinsic size to prevent shifts when images are discovered.
        val painter = success.painter
        val aspectRatio = painter.intrinsicSize.let { size ->
            if (size != Size.Unspecified && size.height != 0f) {
                size.width / size.height
            } else {
                1f
            }
        }
        // Fit keeps the whole picture visible, and because the box already has the image's ratio,
        // the picture fills it.
        Image(
            painter = painter,
            contentDescription = block.meta.filename,
            modifier = Modifier
                .alpha(imageAlpha)
                .fillMaxWidth()
                .aspectRatio(aspectRatio)
                .clip(RoundedCornerShape(NudgeTheme.theme.formControlCornerRadius.dp)),
            alignment = Alignment.Center,
            contentScale = ContentScale.Fit,
        )
    }
}
