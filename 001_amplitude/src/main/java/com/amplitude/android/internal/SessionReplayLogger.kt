/*
 * Wraps an optional Logger: plain-string calls are forwarded as they are, while lambda messages
 * are built only when a wrapped logger exists and its mode admits that level. Constructing an
 * instance registers it as PerformanceMonitor's logger, so the most recently created instance
 * receives those messages. With no wrapped logger, every call does nothing and logMode reads as
 * INFO.
 */
package com.amplitude.android.internal

import com.amplitude.common.Logger
import com.amplitude.common.Logger.LogMode

internal class SessionReplayLogger(
  val logger: Logger? = null,
) : Logger {
  init {
    PerformanceMonitor.logger = this
  }

  override fun debug(message: String) {
    logger?.debug(message)
  }

  fun debug(message: () -> String) {
    if (logger != null && isLogModeEnabled(LogMode.DEBUG)) {
      logger.debug(message())
    }
  }

  fun warn(message: () -> String) {
    if (logger != null && isLogModeEnabled(LogMode.WARN)) {
      logger.warn(message())
    }
  }

  override fun warn(message: String) {
    logger?.warn(message)
  }

  fun error(message: () -> String) {
    if (logger != null && isLogModeEnabled(LogMode.ERROR)) {
      logger.error(message())
    }
  }

  override fun error(message: String) {
    logger?.error(message)
  }

  fun error(
    throwable: Throwable,
    message: () -> String,
  ) {
    if (logger != null && isLogModeEnabled(LogMode.ERROR)) {
      logger.error(message())
      // The stack trace is logged as a second error entry after the message.
      logger.error(throwable.stackTraceToString())
    }
  }

  fun info(message: () -> String) {
    if (logger != null && isLogModeEnabled(LogMode.INFO)) {
      logger.info(message())
    }
  }

  override fun info(message: String) {
    logger?.info(message)
  }

  override var logMode: LogMode
    get() = logger?.logMode ?: LogMode.INFO
    set(value) {
      logger?.logMode = value
    }

  /**
   * Uses LogMode's ordering: a level passes when the wrapped logger's mode is not greater than it.
   */
  fun isLogModeEnabled(logMode: LogMode) = logger != null && logger.logMode <= logMode
}
