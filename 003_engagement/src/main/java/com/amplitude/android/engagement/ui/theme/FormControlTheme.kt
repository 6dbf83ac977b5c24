package com.amplitude.android.engagement.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Settings for one form control. The three colors have no default and must always be given. The
 * nullable fields default to null and serve as optional overrides. fontWeight follows the CSS
 * numeric weight scale, where 600 is semi-bold.
 */
data class FormControlTheme (
    val height: Float = 32f,
    val width: Float? = null,
    val padding: Float = 8f,
    val cornerRadius: Float = 6f,
    val backgroundColor: Color,
    val borderColor: Color,
    val contentColor: Color,
    val fontWeight: Int = 600,
    val shadow: CSSShadow = CSSShadow.none,
    /** --nudge-placeholder-color: text placeholder color (.form-control::placeholder, .nudge-date-placeholder) */
    val placeholderColor: Color? = null,
    /** --nudge-base-accent: accent color for radio/checkbox (.form-selection.form-check-input:checked) */
    val baseAccent: Color? = null,
    /** --nudge-active-background-color / --nudge-active-color: --nudge-form-control-active-background: ButtonAction selection / multi-select active fill */
    val activeBackgroundColor: Color? = null,
    /** --nudge-rating-star-color: NPS rating star outline / unselected color. */
    val nudgeRatingStarColor: Color? = null,
    /** --nudge-rating-star-color-selected: NPS rating star selected/filled color. */
    val nudgeRatingStarColorSelected: Color? = null,
    /**
     * override for `--radius-sm` (and `--nudge-radius-sm`), for the
     * sub-button rules whose radius is not taken from
     * `--nudge-form-control-border-radius`:
     *  - `.form-control:focus` border-radius
     *  - `.form-checkbox-item` border-radius
     *  - `.form-radio-item` border-radius
     *  - `.form-switch-item` border-radius
     *  - `.dropdown-cascade-item` border-radius
     */
    val layoutCornerRadius: Float? = null,
    /**
     * override for `--nudge-form-control-height-sm`, used by compact
     * modes such as `date-time-size: compact` or `multi-choice-size: compact`.
     */
    val heightSmall: Float? = null,
    /** Inset around the control's content (the beacon's pulsing halo). */
    val contentInset: Float? = null,
)
