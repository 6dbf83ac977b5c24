package com.amplitude.sessionreplay.transform.util

fun Int.toRGBHexColor(): String {
    // Drop the alpha channel and keep only the RGB bytes
    val color = 0xFFFFFF and this
    // Pads to six uppercase hex digits, so 0x80123456 gives "#123456".
    return String.format("#%06X", color)
}
