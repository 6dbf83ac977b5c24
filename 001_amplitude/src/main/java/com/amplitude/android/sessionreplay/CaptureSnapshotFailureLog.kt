/*
 * Formats a failed snapshot capture with its time; a result without an exception, or an exception
 * without a message, prints null.
 */
package com.amplitude.android.sessionreplay

import com.amplitude.sessionreplay.transform.rrweb.RRMobileViewNode

internal class CaptureSnapshotFailureLog(
    private val failure: Result<RRMobileViewNode>,
    private val time: Long,
) : Function0<String> {
    override fun invoke(): String {
        return "snapshot ${failure.exceptionOrNull()?.message} @ ${time} ms"
    }
}
