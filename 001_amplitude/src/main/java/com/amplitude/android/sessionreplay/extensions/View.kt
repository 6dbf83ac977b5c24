/*
 * Helpers that decide whether a view is visible enough to record, and that read its string tag for
 * mask, unmask or block markers.
 */
package com.amplitude.android.sessionreplay.extensions

import android.view.View
import android.view.ViewStub
import com.amplitude.android.sessionreplay.Constants

/**
 * Verifies one or more props to ensure that the view is shown to the user
 *
 */
internal fun View.shouldCapture(): Boolean =
    isAttachedToWindow &&
        visibility == View.VISIBLE &&
        width > 0 &&
        height > 0 &&
        alpha.toDouble() >= 0.001 &&
        this !is ViewStub

/**
 * A tag that is null or not a String gives false. The match ignores case, so "MASK" and "mask"
 * compare equal.
 */
internal fun View.hasTag(tag: String): Boolean {
    val viewTag = getTag()
    return (viewTag as? String)?.equals(tag, ignoreCase = true) ?: false
}

internal fun View.isMasked(): Boolean = hasTag(Constants.tagMask)

internal fun View.isUnmasked(): Boolean = hasTag(Constants.tagUnmask)

internal fun View.isBlocked(): Boolean = hasTag(Constants.tagBlock)

/**
 * A null parent also counts as a root.
 */
internal fun View.isHierarchyRoot(): Boolean = parent !is View
