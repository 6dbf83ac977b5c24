/*
 * Accumulates per-view-class snapshot timings from captured node trees and periodically logs the
 * slowest classes, but only while the logger has DEBUG mode enabled. track walks a whole tree and
 * prints a summary every fiftieth tracked frame, while trackTotalDuration feeds the overall
 * average. All counters live in this singleton and are never reset, so the figures are cumulative.
 */
package com.amplitude.android.internal

import com.amplitude.common.Logger
import com.amplitude.sessionreplay.transform.rrweb.RRMobileViewNode

internal object PerformanceMonitor {

    private const val PRINT_FRAME_COUNT = 50
    private const val MAX_TOP_NODES = 5

    var logger: SessionReplayLogger? = null

    private val performanceMonitorData: MutableMap<String, PerformanceMonitorData> = mutableMapOf()

    private var totalFramesCaptured = 0
    private var totalFramesTracked = 0
    private var totalDuration = 0f

    internal fun track(root: RRMobileViewNode) {
        if (isPerformanceLoggingEnabled()) {
            trackNodeRecursively(root)
            totalFramesTracked++
            if (totalFramesTracked % PRINT_FRAME_COUNT == 0) {
                printTopNodes()
            }
        }
    }

    internal fun trackTotalDuration(duration: Long) {
        if (isPerformanceLoggingEnabled()) {
            totalDuration += duration
            totalFramesCaptured += 1
        }
    }

    private fun trackNodeRecursively(node: RRMobileViewNode) {
        if (isPerformanceLoggingEnabled()) {
            val key = node.viewClassName
            val duration = node.transientProps.duration

            if (performanceMonitorData.containsKey(key)) {
                val data = performanceMonitorData[key]
                // Sums over every node of that class in every frame; for example, nodes taking 3ms
                // and 5ms give duration 8, maxDuration 5 and count 2.
                data!!.duration += duration
                if (duration > data.maxDuration) {
                    data.maxDuration = duration
                }
                data.count = data.count + 1
            } else {
                performanceMonitorData[key] = PerformanceMonitorData(key, duration, duration, 1)
            }

            node.childNodes.forEach { child ->
                trackNodeRecursively(child)
            }
        }
    }

    private fun printTopNodes() {
        // Ranked by summed duration rather than average, so a cheap class that appears often can
        // outrank a rare slow one.
        val sortedData = performanceMonitorData.values.sortedByDescending { it.duration }
        logger?.debug {
            "===== Average snapshot duration: ${totalDuration / totalFramesCaptured}ms ====="
        }
        for (i in 0 until minOf(MAX_TOP_NODES, sortedData.size)) {
            val data = sortedData[i]
            // Integer division truncates, so 8ms over 3 snapshots shows as 2ms.
            val avgDuration = data.duration / data.count
            logger?.debug {
                "===== ${data.key} - ${data.duration}ms - ${avgDuration}ms - ${data.maxDuration}ms - ${data.count} snapshots"
            }
        }
    }

    private fun isPerformanceLoggingEnabled() =
        logger?.isLogModeEnabled(Logger.LogMode.DEBUG) ?: false

    class PerformanceMonitorData(val key: String, var duration: Long, var maxDuration: Long, var count: Int = 1)
}
