package com.amplitude.android.engagement.ui.theme

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.view.ViewGroup
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Fallback safe-area constant used when screen geometry is unavailable.
 *
 * On Android devices, safe-area/status/navigation insets are provided
 * by the OS and should be queried from `WindowInsets` at runtime.
 * This constant keeps fallback layout behavior consistent when runtime
 * geometry cannot be computed.
 */
const val FALLBACK_MAX_HEIGHT_RATIO = 0.95f

/**
 * Composition local holding the current Nudge theme.
 */
val LocalNudgeTheme: ProvidableCompositionLocal<Theme> =
    staticCompositionLocalOf {
        // Static local: providing a different theme recomposes the whole provided subtree, not
        // only the readers.
        Theme.light
    }

/**
 * Composable function to provide the Nudge theme to the composition hierarchy.
 *
 * @param theme The `Theme` object to be used.
 * If provided, this theme overrides the default light/dark mode logic.
 * @param darkTheme A boolean indicating whether the dark theme should be applied
 * when `theme` is null. Defaults to the system's preference.
 * @param content The `@Composable` content to be wrapped with the theme.
 */
@Composable
fun NudgeTheme(
    theme: Theme? = null,
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // An explicit theme always wins, so darkTheme only matters when theme is null.
    val resolvedTheme = theme ?: if (darkTheme) Theme.dark else Theme.light

    CompositionLocalProvider(
        LocalNudgeTheme provides resolvedTheme,
        content = content,
    )
}

/**
 * Calculates a safe maximum height for UI based on the device screen.
 *
 * ### How it works:
 * - Uses the receiver `Activity` to read the screen height in dp.
 * - On Android (API 30+), accounts for system insets (status bar, navigation bar, notches, etc.)
 *   by querying `WindowInsetsCompat.Type.systemBars()`.
 * - Falls back to 95% of the full screen height if insets are unavailable.
 *
 * ### Android support:
 * - **API < 30**: Returns 95% of the screen height as a fallback.
 * - **API 30+ (Android 11+)**: Returns the available height after removing system bar insets.
 *
 * ### Example:
 * ```kotlin
 * val maxHeight = activity.safeAreaAwareMaxHeight ?: 0f
 * Box(modifier = Modifier.height(maxHeight.dp)) {
 *     // Content here
 * }
 * ```
 *
 * @receiver The current Android activity. Used to read screen dimensions and insets.
 * @return The estimated safe-area-aware maximum height in **density-independent pixels (dp)**,
 *         or `null` if the activity is null.
 */
private fun Activity?.safeAreaAwareMaxHeight(): Float? {
    if (this == null) return null

    val configuration = resources.configuration
    val screenHeightDp = configuration.screenHeightDp.toFloat()

    // Get the root view to access window insets
    val rootView = findViewById<ViewGroup>(android.R.id.content)

    // Insets are used only on API 30+ with an existing content view; every other path ends at the
    // fallback ratio.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && rootView != null) {
        try {
            // Root insets are null while the view is not attached to a window, which also leads to
            // the fallback.
            val windowInsets = ViewCompat.getRootWindowInsets(rootView)
            val systemBarsInsets = windowInsets?.getInsets(WindowInsetsCompat.Type.systemBars())
            if (systemBarsInsets != null) {
                // Insets come in pixels while screenHeightDp is in dp, so they are converted
                // first. Example: a 1000 dp screen at density 2.5 with 100 px top and 50 px bottom
                // gives 1000 - 40 - 20 = 940 dp.
                val density = resources.displayMetrics.density
                val topInsetDp = systemBarsInsets.top / density
                val bottomInsetDp = systemBarsInsets.bottom / density
                return screenHeightDp - topInsetDp - bottomInsetDp
            }
        } catch (e: Exception) {
            // Fallback to a conservative estimate if insets can't be read
        }
    }

    // Example: an 800 dp screen gives 760 dp.
    return screenHeightDp * FALLBACK_MAX_HEIGHT_RATIO
}

/**
 * Extension property that exposes [Activity.safeAreaAwareMaxHeight]
 * as a readable property for easier access from composables or layout code.
 */
val Activity.safeAreaAwareMaxHeight: Float?
    get() = safeAreaAwareMaxHeight()

/**
 * Determines the current device theme mode (light or dark).
 *
 * ### How it works:
 * - Queries the `Activity`'s `Configuration` to check the current system or app UI mode.
 * - Determines whether the device is in **dark mode** or **light mode** based on `Configuration.UI_MODE_NIGHT_MASK`.
 * - Falls back to `ThemeMode.LIGHT` if the resources or configuration are null.
 *
 * ### Example:
 * ```kotlin
 * val mode = activity.deviceThemeMode
 * when (mode) {
 *     ThemeMode.DARK -> applyDarkStyles()
 *     else -> applyLightStyles()
 * }
 * ```
 *
 * @return A [ThemeMode] value representing the current system’s theme mode.
 *         - [ThemeMode.DARK] → If the system is in dark mode.
 *         - [ThemeMode.LIGHT] → If the system is in light mode.
 */
val Activity.deviceThemeMode: ThemeMode
    get() {
        // The mask keeps only the night bits of uiMode, so any value other than NIGHT_YES, or a
        // null anywhere in the chain, yields LIGHT.
        val currentNightMode = this.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
        return if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) ThemeMode.DARK else ThemeMode.LIGHT
    }

object NudgeTheme {
    /**
     * Can only be read during composition. Returns the nearest value provided for LocalNudgeTheme.
     */
    val theme: Theme
        @Composable
        get() = LocalNudgeTheme.current
}

/**
 * Nudge-level theme override (null: light/dark default); card embeds provide it.
 */
internal val LocalTheme = staticCompositionLocalOf<Theme?> { null }
