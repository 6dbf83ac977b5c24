/*
 * Maps rrweb event kinds to their integer codes, and looks a kind up by code.
 */
package com.amplitude.sessionreplay.transform.rrweb

enum class RREventType(val rawValue: Int) {
    DomContentLoaded(0),
    Load(1),
    FullSnapshot(2),
    IncrementalSnapshot(3),
    Meta(4),
    Custom(5),
    Plugin(6),
    ;

    internal companion object {

        /**
         * Scans the entries in order; a code with no entry, such as 7, returns null, while 3 gives
         * IncrementalSnapshot.
         */
        fun fromValue(rawValue: Int): RREventType? {
            return RREventType.entries.firstOrNull { it.rawValue == rawValue }
        }
    }
}
