package com.amplitude.android.sessionreplay.extensions

import android.graphics.Bitmap
import android.os.Build
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * Converts bitmap to a base64 string.
 *
 * @return  [String] or null if the bitmap is recycled.
 */
internal fun Bitmap.base64(): String? {
    if (isRecycled) return null

    // Sized to the uncompressed pixel buffer, so the compressed output never needs the stream to
    // grow.
    return ByteArrayOutputStream(allocationByteCount).use { stream ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // WEBP_LOSSY exists only from API 30; older versions use the deprecated WEBP format at
            // the same quality of 50.
            compress(Bitmap.CompressFormat.WEBP_LOSSY, 50, stream)
        } else {
            @Suppress("DEPRECATION")
            compress(Bitmap.CompressFormat.WEBP, 50, stream)
        }
        // NO_WRAP keeps the result on a single line.
        Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
    }
}
