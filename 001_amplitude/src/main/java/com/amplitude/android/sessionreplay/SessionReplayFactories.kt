/*
 * One-line construction helpers, each building and returning a single value with no logic of its
 * own. The part builders make the config handlers, the executor factory, the pack functions, the
 * persistent storage and the upload pipeline. Most log builders return either a new log object
 * that carries its argument or a shared object when there is none.
 */
package com.amplitude.android.sessionreplay

import android.content.Context
import android.view.View
import com.amplitude.android.internal.SessionReplayDispatchers
import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.sessionreplay.server.BandwidthThrottler
import com.amplitude.sessionreplay.transform.rrweb.RREvent
import com.amplitude.sessionreplay.transform.rrweb.RRMobileViewNode

// The names SessionReplay builds its parts and log messages by, each giving the class made for it.

internal fun newSetSessionIdCallback(sessionReplay: SessionReplay) = SetSessionIdConfigChangeHandler(sessionReplay)

internal fun newBootstrapCallback(sessionReplay: SessionReplay) = BootstrapConfigChangeHandler(sessionReplay)

internal fun newBackgroundProcessor() = BackgroundExecutorFactory()

// Events recorded inside WebViews are stored like the replay's own.
internal fun newWebViewCallback(sessionReplay: SessionReplay): (List<RREvent>) -> Unit = sessionReplay::storeEventsForSessionInBackgroundQueue

internal fun packerFn(packer: Pack) = PackFunction(packer)

internal fun serverPackFn(sessionReplay: SessionReplay) = EventToJsonFunction(sessionReplay)

internal fun newStorage(
    sessionReplay: SessionReplay,
    context: Context,
    logger: SessionReplayLogger,
) = ReplayPersistentStorage(sessionReplay, context, logger)

/**
 * Pass the same storage instance that writes the blocks. The pipeline takes each block's session
 * and sequence from names that begin with that storage's storageKey.
 */
internal fun newUploadPipeline(
    sessionReplay: SessionReplay,
    storage: ReplayPersistentStorage,
    dispatchers: SessionReplayDispatchers,
    logger: SessionReplayLogger,
    throttler: BandwidthThrottler,
) = ReplayUploadPipeline(sessionReplay, storage, dispatchers, logger, throttler)

/**
 * Returns the shared object itself, so no new log instance is made per call.
 */
internal fun resumeSessionReplayLog() = ResumeSessionReplayLog

internal fun attachAllListenersFailureLog(t: Throwable) = AttachAllListenersErrorLog(t)

internal fun attachToViewLog(v: View) = AttachToViewLog(v)

internal fun detachFromViewLog(v: View) = DetachFromViewLog(v)

/**
 * Passes the failed Result itself, so the log keeps the exception it carries along with the given
 * time.
 */
internal fun captureSnapshotFailureLog(
    failure: Result<RRMobileViewNode>,
    time: Long,
) = CaptureSnapshotFailureLog(failure, time)

internal fun captureSnapshotDurationLog(ms: Long) = SnapshotCompleteLog(ms)

internal fun captureSnapshotErrorLog(t: Throwable) = SnapshotProcessingErrorLog(t)

internal fun logViewHierarchyLog(hierarchy: String) = ViewHierarchyLog(hierarchy)

internal fun logRRMobileViewNodeHierarchyLog(hierarchy: String) = RRMobileViewNodeHierarchyLog(hierarchy)

internal fun processSnapshotDelayLog(ms: Long) = ProcessingLatencyLog(ms)

internal fun processSnapshotSkipLog(ms: Long) = LatencySkipLog(ms)

internal fun fullSnapshotLog() = FullSnapshotLog

internal fun incrementalSnapshotLog() = IncrementalSnapshotLog

internal fun incrementalSnapshotNoChangeLog() = NoChangesSnapshotLog

/**
 * Unlike its neighbours, this returns a lambda, so the message text containing t is built only
 * when the lambda is invoked.
 */
internal fun uploadReplayEventsLog(t: Throwable) = { "Error uploading replay events: $t" }

internal fun storageCleanupErrorLog(t: Throwable) = StorageCleanupErrorLog(t)

internal fun shouldRecordSessionIdLog() = InvalidSessionIdLog
