package com.amplitude.android.sessionreplay.util

/**
 * Executes the given [block] function and returns the result. If a throwable occurs, it is caught,
 * passed to [track], and null is returned.
 *
 * @param T the type of the result of the computation.
 * @param block the function to be executed.
 * @param track a function to track the throwable.
 * @return the result of the [block] function, or null if it threw.
 */
internal inline fun <T> safeCall(
    block: () -> T,
    track: (Throwable) -> Unit = {},
): T? =
    try {
        // Catches every Throwable, including Errors. A block that itself returns null cannot be
        // told apart from a failure.
        block()
    } catch (e: Throwable) {
        track(e)
        null
    }

/**
 * Drops failures and null successes. For example, [success(1), failure(e), success(null)] gives
 * [1].
 */
internal fun <T> List<Result<T>>.getNonNullValues(): List<T> = mapNotNull { result -> result.getOrNull() }
