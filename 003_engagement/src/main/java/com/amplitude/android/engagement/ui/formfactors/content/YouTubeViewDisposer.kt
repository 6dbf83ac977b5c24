/*
 * On disposal, releases the YouTube view held in the shared state, if there is one. It then clears
 * the reference so the released view can't be reached through it again.
 */
package com.amplitude.android.engagement.ui.formfactors.content

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class YouTubeViewDisposer(private val youtubeViewRef: MutableState<YouTubePlayerView?>) :
    DisposableEffectResult {
    override fun dispose() {
        youtubeViewRef.value?.release()
        youtubeViewRef.value = null
    }
}
