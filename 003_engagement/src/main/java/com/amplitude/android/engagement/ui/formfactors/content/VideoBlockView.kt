/*
 * Plays a video block inline through one of three hosts, chosen from the source URL. A YouTube id
 * goes to a YouTubePlayerView, whose reference is kept in state so that a disposer can reach it.
 * Vimeo and Loom links load their embed page in a JavaScript-enabled WebView that is destroyed on
 * release. An mp4 file plays through an ExoPlayer that is remembered per source and handed to a
 * disposer. All three share one 16:9 modifier clipped to the form-control corner radius.
 */
package com.amplitude.android.engagement.ui.formfactors.content

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.amplitude.android.engagement.types.VideoBlock
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import com.amplitude.android.engagement.util.getLoomEmbedUri
import com.amplitude.android.engagement.util.getVimeoEmbedUri
import com.amplitude.android.engagement.util.getYouTubeVideoId
import com.amplitude.android.engagement.util.isMp4Uri
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

/**
 * A 16:9 video: YouTube through its player view, Vimeo and Loom through their embed page in a
 * WebView, mp4 files through ExoPlayer. Any other source shows nothing.
 */
@Composable
internal fun VideoBlockView(block: VideoBlock) {
    val src = block.meta.src
    val modifier = Modifier
        .fillMaxWidth()
        .aspectRatio(16f / 9f)
        .clip(RoundedCornerShape(NudgeTheme.theme.formControlCornerRadius.dp))
    // Sources are checked in the order YouTube, Vimeo, Loom, then mp4, so a URL that matches more
    // than one is taken by the first match.
    val youTubeId = src.getYouTubeVideoId()
    val embedUri = src.getVimeoEmbedUri() ?: src.getLoomEmbedUri()
    when {
        youTubeId != null -> {
            // Holds the created view so that the disposal built by YouTubeViewDisposer can reach
            // it. The effect is keyed on the id, so a new id disposes the previous effect.
            val youtubeViewRef = remember { mutableStateOf<YouTubePlayerView?>(null) }
            DisposableEffect(youTubeId) { YouTubeViewDisposer(youtubeViewRef) }
            AndroidView(
                factory = { context ->
                    YouTubePlayerView(context).also(YouTubeViewRefSetter(youtubeViewRef)).apply {
                        getYouTubePlayerWhenReady(object : YouTubePlayerCallback {
                            override fun onYouTubePlayer(youTubePlayer: YouTubePlayer) {
                                // Cueing loads the video at second 0 without starting playback.
                                // The callback fires only once the player is ready.
                                youTubePlayer.cueVideo(youTubeId, 0f)
                            }
                        })
                    }
                },
                modifier = modifier,
            )
        }
        embedUri != null -> EmbedWebView(embedUri, modifier)
        src.isMp4Uri() -> {
            val context = LocalContext.current
            // Built and prepared once per src. A new src builds a new player, and the
            // DisposableEffect keyed on the player runs the previous player's disposal.
            val player = remember(src) {
                ExoPlayer.Builder(context).build().apply {
                    setMediaItem(MediaItem.fromUri(src))
                    prepare()
                }
            }
            DisposableEffect(player) { VideoPlayerDisposer(player) }
            // The view only displays the remembered player; the player's lifetime is handled by
            // the effect above.
            AndroidView(factory = { PlayerView(it).apply { this.player = player } }, modifier = modifier)
        }
    }
}

@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun EmbedWebView(url: String, modifier: Modifier) {
    // onRelease destroys the WebView when it leaves composition, which stops the embedded page.
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                // The embed pages need JavaScript and DOM storage to run their players.
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // A plain WebViewClient keeps the page's navigation inside this WebView instead of
                // handing it to another app.
                webViewClient = WebViewClient()
                loadUrl(url)
            }
        },
        modifier = modifier,
        onRelease = { it.destroy() },
    )
}
