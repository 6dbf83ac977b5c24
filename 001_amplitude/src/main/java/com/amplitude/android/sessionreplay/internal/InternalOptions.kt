package com.amplitude.android.sessionreplay.internal

/**
 * Configurable options for session replay.
 */
public open class InternalOptions(
    public val pack: Boolean = true,
    public val logPayloads: Boolean = false,
    public val transform: Boolean = true,
    /** Maximum total size of stored session replay data on disk (bytes). */
    public val maxStorageBytes: Long = 10 * 1024 * 1024L,
)
