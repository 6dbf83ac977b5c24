package com.amplitude.android.sessionreplay.internal

/**
 * Configurable options for session replay.
 */
public open class InternalOptions(
    public open val pack: Boolean = true,
    public open val logPayloads: Boolean = false,
    public open val transform: Boolean = true,
    /** Maximum total size of stored session replay data on disk (bytes). */
    public open val maxStorageBytes: Long = 10 * 1024 * 1024L,
)
