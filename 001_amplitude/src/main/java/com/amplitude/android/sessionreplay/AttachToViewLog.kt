/*
 * Builds the attach log line when invoked, so the view's visibility is read at that moment rather
 * than at construction.
 */
package com.amplitude.android.sessionreplay

import android.view.View

internal class AttachToViewLog(private val decorView: View) : Function0<String> {
    override fun invoke(): String {
        return "[attachToView] view=$decorView. Visible: ${decorView.visibility == View.VISIBLE}"
    }
}
