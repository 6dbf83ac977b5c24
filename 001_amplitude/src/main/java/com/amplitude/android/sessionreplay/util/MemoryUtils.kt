package com.amplitude.android.sessionreplay.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context

internal object MemoryUtils {
    enum class MemoryStatus {
        /**
         * Memory status is unknown.
         */
        UNKNOWN,

        /**
         * Memory is low.
         */
        LOW,

        /**
         * Memory is OK.
         */
        OK,
    }

    /**
     * Get the current memory status.
     * @param application The application instance.
     * @return The memory status.
     */
    fun getMemoryStatus(application: Application?): MemoryStatus {
        // A null application or an absent service gives UNKNOWN without querying memory.
        val manager =
            application?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return MemoryStatus.UNKNOWN
        val memoryInfo = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(memoryInfo)
        // lowMemory is the system's own low-memory judgement, so any other state is reported as
        // OK.
        return if (memoryInfo.lowMemory) MemoryStatus.LOW else MemoryStatus.OK
    }
}
