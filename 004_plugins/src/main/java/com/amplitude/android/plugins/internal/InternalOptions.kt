package com.amplitude.android.plugins.internal

import com.amplitude.android.sessionreplay.internal.InternalOptions as BaseInternalOptions

/** For internal use only. */
public class InternalOptions(
    override val pack: Boolean = true,
    override val logPayloads: Boolean = false,
    override val transform: Boolean = true,
    override val maxStorageBytes: Long = 10 * 1024 * 1024 // 10mb
) : BaseInternalOptions(pack, logPayloads, transform, maxStorageBytes)
