/*
 * Builds the detach log line naming the decor view only when invoked.
 */
package com.amplitude.android.sessionreplay

import android.view.View

internal class DetachFromViewLog(private val decorView: View) : Function0<String> {
    override fun invoke(): String {
        return "[detachFromView] view=$decorView"
    }
}
