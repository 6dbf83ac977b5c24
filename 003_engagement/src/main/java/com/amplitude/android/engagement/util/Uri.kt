/*
 * Tests whether a string parses, through androidx toUri, into a URI with both a scheme and a host.
 * It then sorts such strings by lowercased host into fixed YouTube, Vimeo and Loom host sets. Each
 * extractor runs its host check first, then upgrades http to https with getHttpsUri before reading
 * path segments or the query. MP4 detection looks only at the text after the last dot in the path.
 */
package com.amplitude.android.engagement.util

import androidx.core.net.toUri

private val VALID_YOUTUBE_HOSTS =
    setOf(
        "youtube.com",
        "www.youtube.com",
        "m.youtube.com",
        "youtu.be",
    )

private val VALID_VIMEO_HOSTS =
    setOf(
        "vimeo.com",
        "www.vimeo.com",
        "player.vimeo.com",
    )

private val VALID_LOOM_HOSTS =
    setOf(
        "loom.com",
        "www.loom.com",
    )

internal fun String.isValidUri(): Boolean {
    val uri = this.toUri()
    return uri.scheme != null && uri.host != null
}

internal fun String.isMp4Uri(): Boolean {
    return this.isValidUri() &&
        this.toUri().path.orEmpty().substringAfterLast(".")
            .lowercase() == "mp4"
}

private fun String.isYouTubeUri(): Boolean {
    if (!this.isValidUri()) {
        return false
    }

    val uri = this.toUri()
    return uri.host?.lowercase() in VALID_YOUTUBE_HOSTS
}

internal fun String.getYouTubeVideoId(): String? {
    if (!this.isYouTubeUri()) {
        return null
    }

    val uri = this.getHttpsUri().toUri()
    // Short links carry the id as the first path segment, for example youtu.be/abc123 gives
    // "abc123". Full hosts read the v parameter, so watch?v=abc123 gives "abc123", and a path
    // without v gives null.
    return if (uri.host == "youtu.be") {
        uri.pathSegments.firstOrNull()
    } else {
        uri.getQueryParameter("v")
    }
}

private fun String.isVimeoUri(): Boolean {
    if (!this.isValidUri()) {
        return false
    }
    val uri = this.toUri()
    return uri.host?.lowercase() in VALID_VIMEO_HOSTS
}

internal fun String.getVimeoVideoId(): String? {
    if (!this.isVimeoUri()) {
        return null
    }

    val uri = this.getHttpsUri().toUri()
    // vimeo.com/videos/123456 gives segments [videos, 123456] and the id "123456".
    // vimeo.com/channels/staffpicks ends in a non-numeric segment, so it yields null.
    return uri.pathSegments
        ?.filter { it != "video" && it != "videos" }
        ?.lastOrNull()
        ?.takeIf { it.toIntOrNull() != null }
}

internal fun String.getVimeoEmbedUri(): String? {
    val videoId = this.getVimeoVideoId() ?: return null
    return "https://player.vimeo.com/video/$videoId?fullscreen=1&playsinline=1"
}

private fun String.isLoomUri(): Boolean {
    if (!this.isValidUri()) {
        return false
    }
    val uri = this.toUri()
    return uri.host?.lowercase() in VALID_LOOM_HOSTS
}

internal fun String.getLoomEmbedUri(): String? {
    if (!this.isLoomUri()) {
        return null
    }

    val uri = this.getHttpsUri().toUri()
    val segments = uri.pathSegments ?: return null

    if (segments.firstOrNull() != "share") {
        return null
    }

    val videoId = segments.getOrNull(1) ?: return null
    if (videoId.isEmpty()) {
        return null
    }

    return "https://www.loom.com/embed/$videoId"
}

internal fun String.getHttpsUri(): String {
    if (!this.isValidUri()) {
        return this
    }

    val uri = this.toUri()
    // Only the exact scheme "http" is rewritten. Https, other schemes and strings that fail
    // isValidUri come back unchanged.
    return if (uri.scheme == "http") {
        uri.buildUpon().scheme("https").build().toString()
    } else {
        this
    }
}
