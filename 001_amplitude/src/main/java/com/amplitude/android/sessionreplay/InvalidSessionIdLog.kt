/*
 * Supplies the fixed log text explaining that a session with an invalid ID is not recorded.
 */
package com.amplitude.android.sessionreplay

internal object InvalidSessionIdLog : Function0<String> {
    override fun invoke(): String {
        return "Session is not being recorded due to invalid sessionId. sessionId must be a positive integer, usually Date().time."
    }
}
