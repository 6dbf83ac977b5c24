package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Runs one animation at a time and queues the rest in FIFO order. Each animation must call
 * finishAnimation, or the queue never advances.
 */
class AnimationCoordinator {
    private var isAnimating = false
    private val animationQueue = mutableListOf<suspend () -> Unit>()

    /**
     * This is Compose state, so readers recompose when the whole queue drains.
     */
    private val areAllAnimationsComplete = mutableStateOf(true)
    private val completedContentKeys = mutableSetOf<String>()
    /** Partial text per content key, for resuming a typewriter animation. */
    private val partialDisplayByKey = mutableMapOf<String, String>()

    fun getAreAllAnimationsComplete() = areAllAnimationsComplete

    fun isAnimationCompleted(key: String) = completedContentKeys.contains(key)

    fun setAnimationCompleted(key: String) {
        completedContentKeys.add(key)
        // A completed key needs no resume point.
        partialDisplayByKey.remove(key)
    }

    fun setPartialDisplay(key: String, value: String) {
        // An empty value removes the key, so getPartialDisplay returns null rather than "".
        if (value.isEmpty()) {
            partialDisplayByKey.remove(key)
        } else {
            partialDisplayByKey[key] = value
        }
    }

    fun getPartialDisplay(key: String): String? = partialDisplayByKey[key]

    suspend fun startAnimation(animation: suspend () -> Unit) {
        if (isAnimating) {
            animationQueue.add(animation)
            return
        }

        isAnimating = true
        areAllAnimationsComplete.value = false
        animation()
    }

    suspend fun finishAnimation() {
        isAnimating = false

        if (animationQueue.isNotEmpty()) {
            val nextAnimation = animationQueue.removeAt(0)
            // The next animation runs inside this call, so finishAnimation suspends until that
            // animation returns. It belongs to another text, so it runs to its end even when the
            // caller's coroutine was cancelled (its text left composition).
            withContext(NonCancellable) { startAnimation(nextAnimation) }
        } else {
            areAllAnimationsComplete.value = true
        }
    }

    fun clearAnimations() {
        animationQueue.clear()
        completedContentKeys.clear()
        partialDisplayByKey.clear()
        isAnimating = false
        areAllAnimationsComplete.value = true
    }

    /** Clears in-flight flags only; keeps [completedContentKeys] and partials. */
    fun resetInFlightOnly() {
        animationQueue.clear()
        isAnimating = false
        areAllAnimationsComplete.value = true
    }
}
