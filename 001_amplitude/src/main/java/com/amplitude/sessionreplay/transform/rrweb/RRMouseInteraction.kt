/*
 * Maps the integer codes for mouse and touch interaction kinds to named values. fromValue returns
 * null for unknown codes.
 */
package com.amplitude.sessionreplay.transform.rrweb

enum class RRMouseInteraction(val rawValue: Int) {
    MouseUp(0), MouseDown(1), Click(2), ContextMenu(3), DblClick(4), Focus(5), Blur(6), TouchStart(7), TouchMoveDeparted(8), TouchEnd(9), TouchCancel(10);

    companion object {
        fun fromValue(rawValue: Int) = entries.firstOrNull { it.rawValue == rawValue }
    }
}
