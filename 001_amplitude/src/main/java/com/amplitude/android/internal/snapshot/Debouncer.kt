package com.amplitude.android.internal.snapshot

import com.amplitude.android.internal.SessionReplayLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * A debouncer that runs a task and then waits a specified delay before running the next one.
 *
 * This debouncer is non reentrant, meaning that calling [debounce] while
 * running a task will schedule a new task to be executed after the current one
 * finishes. At most one pending task is kept; tasks sent while one is pending are dropped.
 */
internal class Debouncer(
  coroutineScope: CoroutineScope,
  private val delayMs: Long,
  private val logger: SessionReplayLogger
) {
  /**
   * With capacity 1 and DROP_LATEST, a task sent while one is already buffered is dropped. The
   * older pending task is kept, not the newest.
   */
  private val tasks = Channel<() -> Unit>(1, BufferOverflow.DROP_LATEST)

  init {
    // Tasks run one at a time on Main, and each run is followed by delayMs before the next.
    coroutineScope.launch(Dispatchers.Main) {
      for (task in tasks) {
        try {
          task.invoke()
          delay(delayMs)
        } catch (t: Throwable) {
          logger.error(t) {
             "Debouncer error"
          }
        }
      }
    }
  }

  fun debounce(task: () -> Unit) {
    // This never suspends. A dropped task is ignored without notice.
    tasks.trySend(task)
  }
}
