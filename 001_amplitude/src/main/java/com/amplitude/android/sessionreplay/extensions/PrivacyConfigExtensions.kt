/*
 * Decides whether a view's content is hidden under a privacy config. An explicit mask mode
 * overrides everything; otherwise the mask level picks one of three nested checks. Each level
 * includes the one below it: light covers surface and texture views and sensitive text inputs,
 * medium adds every EditText, and conservative adds every TextView.
 */
package com.amplitude.android.sessionreplay.extensions

import android.text.InputType
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.amplitude.android.sessionreplay.Constants
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig

internal fun PrivacyConfig.isViewMasked(
    view: View,
    maskMode: String? = null,
): Boolean {
    // Any other maskMode value, including null, falls through to the level-based check.
    if (maskMode == Constants.tagUnmask) return false
    if (maskMode == Constants.tagMask) return true
    return when (maskLevel) {
        MaskLevel.LIGHT -> handleLightMasking(view)

        MaskLevel.MEDIUM -> handleMediumMasking(view)

        MaskLevel.CONSERVATIVE -> handleConservativeMasking(view)
        // With no mask level set and no explicit mask mode, nothing is masked.
        null -> false
    }
}

internal fun handleLightMasking(view: View): Boolean = view is SurfaceView || view is TextureView || view.isPrivateEditText()

/**
 * The phone check compares only the input class bits. Each variation check is true when any bit
 * overlaps that constant, not only on an exact match.
 */
internal fun View.isPrivateEditText(): Boolean =
    this is EditText &&
        (
            (inputType and InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE ||
                (inputType and InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0 ||
                (inputType and InputType.TYPE_NUMBER_VARIATION_PASSWORD) != 0 ||
                (inputType and InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) != 0 ||
                (inputType and InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) != 0 ||
                (inputType and InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) != 0 ||
                (inputType and InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) != 0
        )

internal fun handleMediumMasking(view: View): Boolean = handleLightMasking(view) || view is EditText

/**
 * Every TextView is masked, and EditText is a TextView, so this level already covers all medium
 * cases.
 */
internal fun handleConservativeMasking(view: View): Boolean = handleMediumMasking(view) || view is TextView
