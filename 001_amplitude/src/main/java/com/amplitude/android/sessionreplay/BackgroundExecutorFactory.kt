/*
 * Returns a new single-thread scheduled executor on each invocation, so the tasks on any one
 * executor never run concurrently.
 */
package com.amplitude.android.sessionreplay

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

internal object BackgroundExecutorFactory : Function0<ScheduledExecutorService> {
    override fun invoke(): ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
}
