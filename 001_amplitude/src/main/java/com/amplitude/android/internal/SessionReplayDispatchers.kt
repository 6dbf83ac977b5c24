package com.amplitude.android.internal

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Dispatchers for Session Replay, each backed by its own single-thread executor by default.
 */
internal class SessionReplayDispatchers(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob()),
    private val networkIODispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher(),
    private val storageIODispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher(),
    private val retryDispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher(),
) {
    /**
     * Fire-and-forget: returns at once, and because the scope uses a SupervisorJob, a failure here
     * does not cancel other dispatched blocks; its exception goes to the scope's handler, not the
     * caller.
     */
    fun dispatchNetworkIO(block: suspend CoroutineScope.() -> Unit) {
        scope.launch(networkIODispatcher) { block() }
    }

    /**
     * Runs on the same network thread as dispatchNetworkIO, but any exception is held in the
     * returned Deferred and rethrown only when the caller awaits it.
     */
    fun dispatchNetworkIOAsync(block: suspend CoroutineScope.() -> Unit): Deferred<Unit> {
        return scope.async(networkIODispatcher) { block() }
    }

    /**
     * Storage work has its own thread, so disk work never queues behind network calls; blocks here
     * never run in parallel but may interleave where they suspend.
     */
    fun dispatchStorageIO(block: suspend CoroutineScope.() -> Unit) {
        scope.launch(storageIODispatcher) { block() }
    }

    fun dispatchStorageIOAsync(block: suspend CoroutineScope.() -> Unit): Deferred<Unit> {
        return scope.async(storageIODispatcher) { block() }
    }

    /**
     * Retry blocks get a third thread, kept apart from new network and storage work.
     */
    fun dispatchRetry(block: suspend CoroutineScope.() -> Unit) {
        scope.launch(retryDispatcher) { block() }
    }

    fun dispatchRetryAsync(block: suspend CoroutineScope.() -> Unit): Deferred<Unit> {
        return scope.async(retryDispatcher) { block() }
    }
}
