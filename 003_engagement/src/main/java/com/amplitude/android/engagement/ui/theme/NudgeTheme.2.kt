package com.amplitude.android.engagement.ui.theme

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.view.ViewGroup
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Static local: reads are not tracked, so providing a new theme recomposes all provided content.
 * Outside NudgeTheme, light is the default.
 */
internal val LocalNudgeTheme = staticCompositionLocalOf { Theme.light }

@Composable
internal fun NudgeTheme(
    theme: Theme? = null,
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // An explicit theme wins. darkTheme only chooses between the two defaults.
    val currentNudgeTheme = theme ?: if (darkTheme) Theme.dark else Theme.light

    CompositionLocalProvider(
        LocalNudgeTheme provides currentNudgeTheme,
        content = content,
    )
}

internal const val FALLBACK_MAX_HEIGHT_RATIO = 0.95f

/**
 * Returns the maximum height (in dp) for modal-presented compose content.
 *
 * On API 30+ the available height is the screen height minus the system bar
 * insets (top and bottom) read from the activity's content view via
 * [WindowInsetsCompat]. Falls back to 95% of screen height on older API levels,
 * when no insets are available or if inset computation fails.
 *
 * Returns null when activity is null so callers can decide how to handle it.
 */
private fun safeAreaAwareMaxHeight(activity: Activity?): Float? {
    if (activity == null) return null

    val configuration = activity.resources.configuration
    val screenHeightDp = configuration.screenHeightDp.toFloat()

    val decorView = activity.findViewById<ViewGroup>(android.R.id.content)

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && decorView != null) {
        try {
            val rootInsets = ViewCompat.getRootWindowInsets(decorView)
            val statusBarInsets = rootInsets?.getInsets(WindowInsetsCompat.Type.systemBars())
            if (statusBarInsets != null) {
                val density = activity.resources.displayMetrics.density
                // Insets are in pixels, so dividing by density gives dp to match screenHeightDp.
                // For example, 96 px at density 2.0 is 48 dp.
                val topInsetDp = statusBarInsets.top / density
                val bottomInsetDp = statusBarInsets.bottom / density
                // For example, an 800 dp screen with a 24 dp top bar and a 48 dp bottom bar leaves
                // 728 dp.
                screenHeightDp - topInsetDp - bottomInsetDp
            } else {
                screenHeightDp * FALLBACK_MAX_HEIGHT_RATIO
            }
        } catch (e: Exception) {
            screenHeightDp * FALLBACK_MAX_HEIGHT_RATIO
        }
    } else {
        screenHeightDp * FALLBACK_MAX_HEIGHT_RATIO
    }
}

fun Activity.getSafeAreaAwareMaxHeight(): Float? = safeAreaAwareMaxHeight(this)

fun Activity.getDeviceThemeMode(): ThemeMode {
    // Only the night bits of uiMode count. Null resources, or anything other than night-yes, gives
    // LIGHT.
    val nightMode = this.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
    return if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
        ThemeMode.DARK
    } else {
        ThemeMode.LIGHT
    }
}
