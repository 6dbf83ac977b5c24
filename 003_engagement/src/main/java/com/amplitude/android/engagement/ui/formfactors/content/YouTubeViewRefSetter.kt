/*
 * When invoked, stores the given YouTube view in the shared state. Anything holding that same
 * state object, such as a YouTubeViewDisposer, can later release and clear it.
 */
package com.amplitude.android.engagement.ui.formfactors.content

import androidx.compose.runtime.MutableState

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

internal class YouTubeViewRefSetter(private val youtubeViewRef: MutableState<YouTubePlayerView?>) :
    (YouTubePlayerView) -> Unit {
    override fun invoke(view: YouTubePlayerView) {
        youtubeViewRef.value = view
    }
}
