package com.amplitude.sessionreplay.transform.rrweb

/**
 * rrweb's incremental snapshot sources; rawValue is the number written to the recording.
 */
enum class RRIncrementalSource(val rawValue: Int) {
    Mutation(0), MouseMove(1), MouseInteraction(2), Scroll(3), ViewportResize(4), Input(5), TouchMove(6),
    MediaInteraction(7), StyleSheetRule(8), CanvasMutation(9), Font(10), Log(11), Drag(12), StyleDeclaration(13),
    Selection(14);

    companion object {
        /**
         * Returns null for any number not listed, for example 15.
         */
        fun fromValue(rawValue: Int) = entries.firstOrNull { it.rawValue == rawValue }
    }
}
