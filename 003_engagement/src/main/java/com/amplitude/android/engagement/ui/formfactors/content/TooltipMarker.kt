/*
 * Renders the small clickable marker attached to a tooltip, picking what to draw from the marker's
 * subtype: a bundled icon, a beacon pointer, or an image downloaded from a URL. TooltipMarker
 * dispatches on the Marker type, and the image case hands off to ImageMarkerComposable, which
 * fetches and decodes the image off the main thread and keeps the bitmap and an error flag in
 * remembered Compose state. Icon and image markers fall back to a 24 dp size when no width is
 * given.
 */
package com.amplitude.android.engagement.ui.formfactors.content

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.R
import com.amplitude.android.engagement.types.BeaconMarker
import com.amplitude.android.engagement.types.IconMarker
import com.amplitude.android.engagement.types.IconType
import com.amplitude.android.engagement.types.ImageMarker
import com.amplitude.android.engagement.types.Marker
import com.amplitude.android.engagement.ui.anchoring.BeaconPointer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Used when a marker has no width, so a null width gives a 24 dp square.
 */
private const val DEFAULT_MARKER_SIZE_DP = 24

/**
 * Composable for displaying an ImageMarker.
 *
 * Loads and displays images from URLs.
 */
@Composable
fun ImageMarkerComposable(
    sourceUrl: String,
    width: Int? = null,
    onClick: () -> Unit
) {
    // Remembered state survives recomposition, and assigning it from the load below triggers a
    // recomposition that shows the result.
    var bitmap by remember { mutableStateOf<Bitmap?>(null) }
    var hasError by remember { mutableStateOf(false) }

    // Keyed on sourceUrl only, so a new URL cancels the running load and starts over, while
    // changes to width or onClick reuse the current bitmap.
    LaunchedEffect(sourceUrl) {
        // Clears the previous URL's image or error so it is not shown while the new one loads.
        bitmap = null
        hasError = false
        // Opening the connection and decoding both block, so they run on the IO dispatcher.
        withContext(Dispatchers.IO) {
            try {
                val connection = URL(sourceUrl).openConnection()
                connection.doInput = true
                connection.connect()
                val input = connection.getInputStream()
                bitmap = BitmapFactory.decodeStream(input)
                input.close()
                // decodeStream returns null instead of throwing when the bytes are not a decodable
                // image, so that case is flagged as an error here.
                if (bitmap == null) {
                    hasError = true
                }
            } catch (e: Exception) {
                // Any failure, such as a malformed URL or a network error, is logged and ends in
                // the fallback icon.
                AmplitudeEngagementImpl.logger.error(
                    "Tooltip View: Error loading image from source $sourceUrl",
                    e
                )
                hasError = true
            }
        }
    }

    // For example, width 40 gives 40.dp and null gives 24.dp.
    val imageSize = width?.dp ?: DEFAULT_MARKER_SIZE_DP.dp

    // There are three outcomes: a loaded bitmap shows the image, an error shows the info icon, and
    // otherwise nothing is drawn while loading.
    bitmap?.let { loadedBitmap ->
        Image(
            bitmap = loadedBitmap.asImageBitmap(),
            contentDescription = sourceUrl,
            modifier = Modifier
                .size(imageSize)
                .clickable(onClick = onClick)
        )
    } ?: if (hasError) {
        // Fall back to default icon on error
        Icon(
            painter = painterResource(id = R.drawable.icon_info_circle),
            contentDescription = "Info Circle",
            modifier = Modifier
                .size(imageSize)
                .clickable(onClick = onClick),
            tint = Color.Unspecified
        )
    } else {
        // Currently loading, but we do not show spinner
    }
}

@Composable
fun TooltipMarker(
    marker: Marker,
    onClick: () -> Unit
) {
    when (marker) {
        is IconMarker -> {
            // With no else branch, a new IconType value needs a mapping here or this won't
            // compile.
            val iconDrawableId = when (marker.icon) {
                IconType.INFO_CIRCLE -> R.drawable.icon_info_circle
                IconType.HELP_CIRCLE -> R.drawable.icon_help_circle
                IconType.HELP_SQUARE -> R.drawable.icon_help_square
                IconType.LIGHT_BULB -> R.drawable.icon_lightbulb
                IconType.BOOK_CLOSED -> R.drawable.icon_book_closed
                IconType.LIGHTNING -> R.drawable.icon_lightning
            }

            val iconSize = marker.width?.dp ?: DEFAULT_MARKER_SIZE_DP.dp

            Icon(
                painter = painterResource(id = iconDrawableId),
                contentDescription = "Tooltip Marker",
                modifier = Modifier
                    .size(iconSize)
                    .clickable(onClick = onClick),
                tint = Color.Unspecified // Keep the drawable's original colors
            )
        }

        is BeaconMarker -> {
            // The beacon takes no size, so the marker's width has no effect on it.
            BeaconPointer(onClick = onClick)
        }

        is ImageMarker -> {
            ImageMarkerComposable(
                sourceUrl = marker.source,
                width = marker.width,
                onClick = onClick
            )
        }

        else -> {
            // Other markers render nothing
        }
    }
}
