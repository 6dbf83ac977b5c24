/*
 * Supplies button styling through Compose composition locals. The ButtonTheme composable picks the
 * nudge theme's settings for a button type, lays its colors over built-in light or dark defaults,
 * and provides the colors, a rounded shape, padding and height to its content. The ButtonTheme
 * object reads those values back inside that content. Outside any provider the locals yield
 * unspecified colors, a rectangle, 8dp padding and 32dp height.
 */
package com.amplitude.android.engagement.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.ButtonType

/**
 * Each accessor must be read from a composable and returns the nearest provided value.
 */
internal object ButtonTheme {
    val colorScheme: ButtonColors
        @Composable get() = LocalButtonColorScheme.current

    val shape: Shape
        @Composable get() = LocalButtonShape.current.container

    val padding: Dp
        @Composable get() = LocalButtonPadding.current

    val height: Dp
        @Composable get() = LocalButtonHeight.current
}

internal val PrimaryLightColors = ButtonColors(
    background = primary,
    border = primary,
    content = white,
    shadow = transparent
)

/**
 * Primary buttons look the same in dark mode.
 */
internal val PrimaryDarkColors = PrimaryLightColors

internal val SecondaryLightColors = ButtonColors(
    background = transparent,
    border = border,
    content = secondary,
    shadow = transparent
)

internal val SecondaryDarkColors = ButtonColors(
    background = transparent,
    border = borderDark,
    content = secondaryDark,
    shadow = transparent
)

internal val TertiaryLightColors = ButtonColors(
    background = transparent,
    border = transparent,
    content = secondary,
    shadow = transparent
)

internal val TertiaryDarkColors = ButtonColors(
    background = transparent,
    border = transparent,
    content = secondaryDark,
    shadow = transparent
)

/**
 * Static locals fit values that rarely change; a new provided value recomposes the whole subtree
 * below the provider.
 */
internal val LocalButtonColorScheme: ProvidableCompositionLocal<ButtonColors> = staticCompositionLocalOf {
    ButtonColors(
        background = Color.Unspecified,
        border = Color.Unspecified,
        content = Color.Unspecified,
        shadow = Color.Unspecified
    )
}

/**
 * These defaults apply only when no ButtonTheme wraps the caller.
 */
internal val LocalButtonShape: ProvidableCompositionLocal<ButtonShape> = staticCompositionLocalOf { ButtonShape(RectangleShape) }
internal val LocalButtonPadding: ProvidableCompositionLocal<Dp> = staticCompositionLocalOf { 8.dp }
internal val LocalButtonHeight: ProvidableCompositionLocal<Dp> = staticCompositionLocalOf { 32.dp }

@Composable
fun ButtonTheme(
    type: ButtonType,
    isDarkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val theme = NudgeTheme.theme
    // SNOOZE buttons reuse the secondary theme entry and, below, the secondary fallback colors.
    val formControlTheme = when (type) {
        ButtonType.PRIMARY -> theme.buttonPrimary
        ButtonType.SECONDARY, ButtonType.SNOOZE -> theme.buttonSecondary
        ButtonType.TERTIARY -> theme.buttonTertiary
    }

    // isDarkTheme affects only these fallbacks, not the theme values; shadow is taken only from
    // here, and every fallback shadow is transparent.
    val fallbackColors = when (type) {
        ButtonType.PRIMARY -> if (isDarkTheme) PrimaryDarkColors else PrimaryLightColors
        ButtonType.SECONDARY, ButtonType.SNOOZE -> if (isDarkTheme) SecondaryDarkColors else SecondaryLightColors
        ButtonType.TERTIARY -> if (isDarkTheme) TertiaryDarkColors else TertiaryLightColors
    }
    // Theme colors win when set; unspecified ones fall back to the defaults for the button type
    val colorScheme = ButtonColors(
        background = formControlTheme.backgroundColor.takeIf { it != Color.Unspecified }
            ?: fallbackColors.background,
        border = formControlTheme.borderColor.takeIf { it != Color.Unspecified } ?: fallbackColors.border,
        content = formControlTheme.contentColor.takeIf { it != Color.Unspecified } ?: fallbackColors.content,
        shadow = fallbackColors.shadow,
    )
    // cornerRadius, padding and height are plain numbers turned into dp here, so a cornerRadius of
    // 8 gives 8.dp rounded corners.
    val shape = ButtonShape(
        RoundedCornerShape(formControlTheme.cornerRadius.dp)
    )
    val padding = formControlTheme.padding.dp
    val height = formControlTheme.height.dp

    // All four values are provided together so content reads one consistent set; a nested
    // ButtonTheme overrides them for its own content.
    CompositionLocalProvider(
        LocalButtonColorScheme provides colorScheme,
        LocalButtonShape provides shape,
        LocalButtonPadding provides padding,
        LocalButtonHeight provides height,
        content = content
    )
}
