/*
 * Renders the failed-load branch of an async image for an image block; the scope and error state
 * go unused, and only the block's filename reaches PlaceholderImage.
 */
package com.amplitude.android.engagement.ui.formfactors.content

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.amplitude.android.engagement.types.ImageBlock

internal class ImageBlockErrorContent(private val block: ImageBlock) {
    @Composable
    operator fun invoke(scope: SubcomposeAsyncImageScope, error: AsyncImagePainter.State.Error) {
        PlaceholderImage(block.meta.filename)
    }
}
