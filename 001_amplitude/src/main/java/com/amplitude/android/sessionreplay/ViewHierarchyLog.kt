/*
 * Builds log text with a heading, then the given view hierarchy string on the following line.
 */
package com.amplitude.android.sessionreplay

internal class ViewHierarchyLog(private val hierarchy: String) : Function0<String> {
    override fun invoke(): String {
        return "View Hierarchy:\n$hierarchy"
    }
}
