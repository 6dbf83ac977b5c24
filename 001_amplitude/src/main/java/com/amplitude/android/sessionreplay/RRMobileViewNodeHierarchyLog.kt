/*
 * Builds log text with a heading, then the given node hierarchy string on the following line.
 */
package com.amplitude.android.sessionreplay

internal class RRMobileViewNodeHierarchyLog(private val hierarchy: String) : Function0<String> {
    override fun invoke(): String {
        return "RRMobileViewNode Hierarchy:\n$hierarchy"
    }
}
