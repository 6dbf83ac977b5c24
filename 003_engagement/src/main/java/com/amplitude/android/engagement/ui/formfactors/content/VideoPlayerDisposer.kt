/*
 * Releases the ExoPlayer when the disposable effect that returns this object ends. With a null
 * player, disposal does nothing.
 */
package com.amplitude.android.engagement.ui.formfactors.content

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class VideoPlayerDisposer(private val exoPlayer: ExoPlayer?) :
    DisposableEffectResult {
    override fun dispose() {
        exoPlayer?.release()
    }
}
