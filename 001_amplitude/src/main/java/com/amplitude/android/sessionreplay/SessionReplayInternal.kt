package com.amplitude.android.sessionreplay

/**
 * Lets the analytics plugin move the replay to another session or device in one call.
 */
interface SessionReplayInternal {
    fun setSessionAndDeviceId(
        sessionId: Long? = null,
        deviceId: String? = null,
    )
}
