/*
 * Draws image blocks with Coil's SubcomposeAsyncImage. It shows a placeholder while loading, then
 * success or error content built from the block and remembered per block. PlaceholderImage is that
 * loading box and takes an optional filename to label it.
 */
package com.amplitude.android.engagement.ui.formfactors.content

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.amplitude.android.engagement.types.ImageBlock
import com.amplitude.android.engagement.ui.imageScale
import com.amplitude.android.engagement.ui.theme.NudgeTheme

/**
 * An image block at its style scale of the width, centred; tapping runs [onTap] when it has a link.
 */
@Composable
internal fun ImageBlockView(block: ImageBlock, onTap: (() -> Unit)?) {
    // Remembered per block, so the content objects are rebuilt only when the block changes, not on
    // every recomposition.
    val success = remember(block) { ImageBlockSuccessContent(block) }
    val error = remember(block) { ImageBlockErrorContent(block) }
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // The source and filename come straight from the meta, and the filename also serves as the
        // accessibility description. With a null onTap no click handling is attached, so the image
        // is not clickable.
        SubcomposeAsyncImage(
            model = block.meta.src,
            contentDescription = block.meta.filename,
            modifier = Modifier
                .fillMaxWidth(block.meta.imageScale)
                .then(if (onTap != null) Modifier.clickable(onClick = onTap) else Modifier),
            loading = { PlaceholderImage(null) },
            success = { success(this, it) },
            error = { error(this, it) },
        )
    }
}

/**
 * A 16:9 box in the secondary background colour, with the file name when there is one.
 */
@Composable
internal fun PlaceholderImage(filename: String?) {
    // The 16:9 box reserves a height based on the width while the image loads, so the layout does
    // not collapse to zero height.
    val theme = NudgeTheme.theme
    Box(
        Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .background(theme.backgroundSecondaryColor, RoundedCornerShape(theme.formControlCornerRadius.dp))
            .padding(theme.padding.dp),
        contentAlignment = Alignment.Center,
    ) {
        // A null filename leaves the box empty, as in the loading state.
        if (filename != null) Text(filename, color = theme.contentSecondaryColor, style = theme.contentSmallFont())
    }
}
