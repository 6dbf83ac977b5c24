package com.amplitude.android.sessionreplay

import kotlin.math.abs

/**
 * Decision depends only on the session id and rate, so the cache saves recomputation without
 * changing results.
 */
internal class Sample(sampleRate: Number) {
    private val sampleRateAsDouble: Double = sampleRate.toDouble()
    private val sessionInSampleCache = mutableMapOf<String, Boolean>()

    companion object {
        // Consistent hash for a given string, similar to Java's String.hashCode
        // but accumulated in a Long.
        internal fun generateHashCode(str: String): Long {
            var hash = 0L
            if (str.isNotEmpty()) {
                for (i in str.indices) {
                    val chr = str[i].code
                    // (hash shl 5) - hash equals hash * 31, and the Long wraps on overflow. For
                    // "12": 49, then 49*31+50 = 1569.
                    hash = ((hash shl 5) - hash) + chr
                }
            }
            return hash
        }
    }

    fun isSessionInSample(sessionId: String): Boolean {
        if (sessionInSampleCache.containsKey(sessionId)) {
            return sessionInSampleCache[sessionId]!!
        }

        // multiply the absolute hash by 31
        // modulo 100 to convert hash code to value between 0-99 inclusive
        // convert to floating point by dividing by 100.0
        // compare against our threshold check on the percentage
        val hashNumber = generateHashCode(sessionId)
        val absHash = abs(hashNumber)
        val absHashMultiply = absHash * 31
        // The product can wrap to a negative Long, so the remainder is taken as absolute too.
        val mod = abs(absHashMultiply % 100)
        // Continuing "12": 1569*31 = 48639, and mod 100 gives 39. The session is sampled only when
        // the rate exceeds 0.39.
        val enabled = mod / 100.0 < sampleRateAsDouble
        sessionInSampleCache[sessionId] = enabled
        return enabled
    }
}
