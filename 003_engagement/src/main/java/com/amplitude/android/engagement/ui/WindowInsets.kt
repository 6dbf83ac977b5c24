package com.amplitude.android.engagement.ui

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Observes system bar insets (status / navigation) for layout.
 *
 * Reads [WindowInsetsCompat] via [ViewCompat.getRootWindowInsets] from the host [View]
 * and refreshes on every [ViewTreeObserver.OnGlobalLayoutListener] callback.
 */
@Composable
internal fun rememberSystemBarInsets(): State<Insets> {
    val view = LocalView.current
    val insetsState = remember { mutableStateOf(Insets.NONE) }

    DisposableEffect(view) {
        fun updateInsets() {
            // Null before the view is attached; the previous value (initially Insets.NONE) is
            // kept.
            val rootInsets = ViewCompat.getRootWindowInsets(view) ?: return
            insetsState.value = rootInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        }

        // Reads once now because the listener only fires on the next layout pass.
        updateInsets()

        val listener = ViewTreeObserver.OnGlobalLayoutListener { updateInsets() }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        // Removes the listener so it does not outlive this composition or a replaced view.
        onDispose {
            view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }

    return insetsState
}

internal fun keyboardOverlapBottomPx(view: View): Int {
    val imeFromCompat = ViewCompat.getRootWindowInsets(view)
        ?.getInsets(WindowInsetsCompat.Type.ime())
        ?.bottom
        ?: 0

    val rootView = view.rootView
    val visibleFrame = Rect()
    rootView.getWindowVisibleDisplayFrame(visibleFrame)
    // Height is 0 before the root is laid out; the guard yields 0 then, and the clamp keeps a
    // frame taller than the root from giving a negative overlap.
    val imeGeometrically = if (rootView.height > 0) {
        (rootView.height - visibleFrame.bottom).coerceAtLeast(0)
    } else {
        0
    }

    // Takes the larger of the two readings, so a keyboard is counted when either the compat inset
    // or the frame gap reports it.
    return maxOf(imeFromCompat, imeGeometrically)
}

/**
 * Observes whether the IME (software keyboard) is likely shown.
 *
 * Uses the compat `ime()` bottom inset when it is positive, otherwise compares the root
 * height to the visible window frame.
 */
@Composable
internal fun rememberIsKeyboardVisible(): Boolean {
    val view = LocalView.current
    val visible = remember { mutableStateOf(false) }

    DisposableEffect(view) {
        // 80dp threshold, e.g. density 2.75 gives 220 px; smaller frame gaps are not counted as a
        // keyboard.
        val minGeomPx = (80 * view.resources.displayMetrics.density).toInt()

        fun recompute() {
            val imeFromCompat = ViewCompat.getRootWindowInsets(view)
                ?.getInsets(WindowInsetsCompat.Type.ime())
                ?.bottom
                ?: 0
            visible.value = imeFromCompat > 0 || keyboardOverlapBottomPx(view) > minGeomPx
        }

        recompute()

        val listener = ViewTreeObserver.OnGlobalLayoutListener { recompute() }
        // Listen on the root view's tree.
        view.rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        onDispose {
            view.rootView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }

    return visible.value
}

/**
 * Pixels of UI that the IME covers from the bottom of the visible window frame.
 */
@Composable
internal fun rememberKeyboardOverlapBottomPx(): State<Int> {
    val view = LocalView.current
    val overlap = remember { mutableStateOf(0) }

    DisposableEffect(view) {
        fun recompute() {
            overlap.value = keyboardOverlapBottomPx(view)
        }

        recompute()

        val listener = ViewTreeObserver.OnGlobalLayoutListener { recompute() }
        view.rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        onDispose {
            view.rootView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }

    return overlap
}
