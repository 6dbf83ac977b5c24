package com.amplitude.android.engagement

import com.amplitude.core.events.BaseEvent

/**
 * Options for configuring end-user identity at boot time.
 *
 * @param user The end user identity (userId, deviceId, userProperties)
 * @param integrations Optional integrations array (empty array provided by default)
 * @param autoRefreshIntervalSeconds (Deprecated) Auto-refresh interval during boot in seconds
 */
data class AmplitudeBootOptions(
    val user: AmplitudeEndUser,
    val integrations: Array<(BaseEvent) -> Unit> = emptyArray(),
    @Deprecated("Configure autoRefreshIntervalSeconds via AmplitudeInitOptions instead")
    val autoRefreshIntervalSeconds: Int? = null
) {
    /**
     * Wraps the separate identity fields into an AmplitudeEndUser. Passing neither userId nor
     * deviceId only logs a debug message and does not fail.
     */
    constructor(
        userId: String? = null,
        deviceId: String? = null,
        integrations: Array<(BaseEvent) -> Unit> = emptyArray(),
        userProperties: Map<String, Any> = emptyMap(),
        autoRefreshIntervalSeconds: Int? = null
    ) : this(AmplitudeEndUser(userId, deviceId, userProperties), integrations, autoRefreshIntervalSeconds)

    // Arrays are compared by content rather than by identity
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AmplitudeBootOptions

        if (user != other.user) return false
        if (!integrations.contentEquals(other.integrations)) return false
        if (autoRefreshIntervalSeconds != other.autoRefreshIntervalSeconds) return false

        return true
    }

    override fun hashCode(): Int {
        var result = user.hashCode()
        result = 31 * result + integrations.contentHashCode()
        // A null interval hashes the same as an explicit 0, but equals still tells the two apart.
        result = 31 * result + (autoRefreshIntervalSeconds ?: 0)
        return result
    }

    override fun toString(): String {
        // contentToString lists the array elements instead of the array's identity hash.
        return "AmplitudeBootOptions(user=$user, integrations=${integrations.contentToString()}, autoRefreshIntervalSeconds=$autoRefreshIntervalSeconds)"
    }
}
