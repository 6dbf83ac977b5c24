/*
 * Integer codes for node kinds. fromValue returns the matching entry, or null if no code matches.
 */
package com.amplitude.sessionreplay.transform.rrweb

enum class RRNodeType(val rawValue: Int) {
    Document(0), DocumentType(1), Element(2), Text(3), CDATA(4), Comment(5);

    companion object {
        fun fromValue(rawValue: Int) = entries.firstOrNull { it.rawValue == rawValue }
    }
}
