/*
 * Collects capture timings and error labels in one process-wide object and turns them into a JSON
 * report. Callers feed timings through trackCaptureMs and errors through trackError.
 * toJsonAndClear then averages the timings, serializes the data with the given Gson and resets it,
 * so each report covers only what arrived since the previous call.
 */
package com.amplitude.android.sessionreplay

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

object Diagnostics {
    private class Data {
        @SerializedName("captureMs")
        @JvmField
        var captureMs = mutableListOf<Long>()

        @SerializedName("errorMessages")
        @JvmField
        var errorMessages = mutableSetOf<String>()

        /**
         * Transient keeps the running totals out of the JSON, so only their average in captureMs
         * is serialized.
         */
        @Transient
        var totalCaptureTime: Long = 0

        @Transient
        var totalFramesCaptured: Int = 0

        private fun clear() {
            errorMessages.clear()
            captureMs.clear()
            totalCaptureTime = 0
            totalFramesCaptured = 0
        }

        fun trackCaptureMs(captureMs: Long) {
            totalFramesCaptured++
            totalCaptureTime += captureMs
        }

        private fun computeCaptureMs() {
            // With no frames since the last clear, captureMs keeps its empty list and no division
            // by zero happens.
            if (totalFramesCaptured == 0) {
                return
            }
            // Three frames of 10, 20 and 31 ms give 61 / 3 = 20 with integer division, and this
            // single average replaces the list rather than being appended to it.
            captureMs = mutableListOf(totalCaptureTime / totalFramesCaptured)
        }

        fun toJsonAndClear(gson: Gson): String {
            computeCaptureMs()
            val str = gson.toJson(this)
            clear()
            return str
        }

        fun trackError(
            throwable: Throwable,
            source: String,
        ) {
            try {
                // Because errorMessages is a set, repeated errors with the same class and source
                // are reported once.
                errorMessages.add("${throwable.javaClass.name}_$source")
            } catch (_: Throwable) {
                // do nothing
            }
        }

        fun trackError(
            message: String,
            source: String,
        ) {
            try {
                errorMessages.add("${message}_$source")
            } catch (_: Throwable) {
                // do nothing
            }
        }
    }

    private val diagnosticsData = Data()

    fun trackCaptureMs(captureMs: Long) {
        diagnosticsData.trackCaptureMs(captureMs)
    }

    fun toJsonAndClear(gson: Gson): String {
        return diagnosticsData.toJsonAndClear(gson)
    }

    fun trackError(
        throwable: Throwable,
        source: String,
    ) {
        diagnosticsData.trackError(throwable, source)
    }

    fun trackError(
        message: String,
        source: String,
    ) {
        diagnosticsData.trackError(message, source)
    }
}
