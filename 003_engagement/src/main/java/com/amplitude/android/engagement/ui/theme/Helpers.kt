/*
 * Turns CSS-style theme values held in JSON into Compose types, and builds per-control
 * FormControlTheme values from them. resolveCSSVariables substitutes variable references in the
 * raw strings. convertCssToAndroid, applied per component by processComponentOverrides, turns
 * numbers, px strings and color expressions into Float and Color. The *Default builders cast with
 * as? Float, as? Color and as? Number, so they only see values that were already converted this
 * way, and most values are read from the component overrides first, then the global object, then a
 * Theme or constant fallback. The cssShadow modifiers paint a shifted, spread and optionally
 * blurred copy of a rounded shape behind a composable.
 */
package com.amplitude.android.engagement.ui.theme

import android.graphics.BlurMaskFilter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.json.JSONObject

val FONT_SEPARATORS = arrayOf("", "_")

/**
 * A true result is what lets optFloat and convertCssToAndroid drop the last two characters and
 * parse the remainder as a number.
 */
fun isNumberWithPxSuffix(value: String): Boolean {
    return RegexCache.pxRegex.matches(value)
}

/**
 * Uses find, so a match anywhere in the string counts. Groups 1 to 4 become floats that
 * convertCssColorToColor treats as red, green, blue and an alpha fraction, and it multiplies the
 * alpha fraction by 255. Returns null when nothing matches.
 */
fun extractRGBValuesFromRGBRelativeRGB(string: String): FloatArray? {
    val matchResult = RegexCache.rgbRelativeRgbRegex.find(string)

    return matchResult?.groupValues?.let {
        floatArrayOf(it[1].toFloat(), it[2].toFloat(), it[3].toFloat(), it[4].toFloat())
    }
}

/**
 * Extracts a Color from an RGB relative value with hex code.
 *
 * @param string - The input string containing the RGB relative value.
 * @return A Color object representing the extracted color, or null if parsing fails.
 */
fun extractColorFromRGBRelativeHex(string: String): Color? {
    // Group 1 is the hex digits and group 2 the opacity. Short hex is padded on the right with
    // zeros, so "ff8" is read as "ff8000", giving r=255, g=128 and b=0.
    val matchResult = RegexCache.rgbRelativeHexRegex.find(string)
    return matchResult?.let {
        val hexColor = it.groupValues[1]
        val opacity = it.groupValues[2].toFloat()
        val paddedHex = hexColor.padEnd(6, '0')
        val r = paddedHex.substring(0, 2).toInt(16)
        val g = paddedHex.substring(2, 4).toInt(16)
        val b = paddedHex.substring(4, 6).toInt(16)

        // The opaque color is built from 0..255 channel ints, then its alpha is replaced by the
        // opacity, which is therefore expected as a 0..1 fraction.
        Color(r, g, b).copy(alpha = opacity)
    }
}

/**
 * Extracts the color from a color mix string expression.
 *
 * @param string - The input string containing the color mix expression
 * @return A Color object representing the extracted color, or null if extraction fails.
 */
fun getColorFromColorMix(string: String): Color? {
    val matchResult = RegexCache.colorMixRegex.find(string)

    return matchResult?.let {
        // Groups 1 to 3 are integer channels. An empty group 4 means fully opaque (255); otherwise
        // the fraction is scaled, so "0.5" gives 127 after truncation.
        val color1 =
            Color(
                red = it.groupValues[1].toInt(),
                green = it.groupValues[2].toInt(),
                blue = it.groupValues[3].toInt(),
                alpha =
                    if (it.groupValues[4].isEmpty()) {
                        255
                    } else {
                        (it.groupValues[4].toFloat() * 255).toInt()
                    },
            )
        // Only the names white and black are accepted for the second color. Any other name makes
        // the return null exit the whole function, not only the let block.
        val color2 =
            when (it.groupValues[7]) {
                "white" -> Color.White
                "black" -> Color.Black
                else -> return null
            }
        // Group 6 is read as a percentage of the first color, so "25" becomes 0.25 before it is
        // passed to mixColors.
        val color1Proportion = it.groupValues[6].toFloat() / 100
        mixColors(color1, color2, color1Proportion)
    }
}

/**
 * Extracts RGB and RGBA values from a RGB string representation.
 *
 * @param string - The input RGB string to parse
 * @return A FloatArray containing the RGBA color values, or null if parsing fails
 */
fun extractRGBandRGBAValues(string: String): FloatArray? {
    // A missing alpha group yields 1f, so a plain three-channel rgb() is opaque. The channels stay
    // floats here and are truncated by toInt in convertCssColorToColor.
    val matchResult = RegexCache.rgbaRegex.find(string)
    return matchResult?.groupValues?.let {
        floatArrayOf(
            it[1].toFloat(),
            it[2].toFloat(),
            it[3].toFloat(),
            if (it[4].isEmpty()) 1f else it[4].toFloat(),
        )
    }
}

/**
 * Converts a Number (Int, Float or Double) to Float.
 *
 * @param value The value.
 * @return The converted Float value or null if the provided value is not a number or compatible representation.
 */
fun convertCssNumberToFloat(value: Any): Float? {
    // Only Int, Float and Double are accepted. A Long, any other Number and any String give null,
    // so numeric strings are handled later in convertCssToAndroid instead.
    return when (value) {
        is Int -> value.toFloat()
        is Float -> value
        is Double -> value.toFloat()
        else -> null
    }
}

/**
 * Get optional float from JSONObject safely.
 * Handles both string and number values relying on Json parsing type to handle integers vs double representations.
 * For example, if the value comes in string format as "16px" it will be converted to float (16) ignoring the "px" suffix.
 *
 * @param key the key to look up
 * @return the float value or null if not present or cannot be parsed
 */
fun JSONObject.optFloat(key: String): Float? {
    // Missing keys give null. An explicit JSON null arrives as JSONObject.NULL, which falls
    // through to the else branch and also gives null.
    val value = opt(key) ?: return null
    return when (value) {
        is Float -> value
        is Double -> value.toFloat()
        is Int -> value.toFloat()
        is Long -> value.toFloat()
        is Number -> value.toFloat()
        is String ->
            if (isNumberWithPxSuffix(value)) {
                // Drops the two-character suffix, so "16px" gives 16f. Plain strings go through
                // toFloatOrNull, so "abc" gives null instead of throwing.
                value.dropLast(2).toFloatOrNull()
            } else {
                value.toFloatOrNull()
            }
        else -> null
    }
}

/**
 * Converts a CSS color property/variable from Theme JSON to Android Color value.
 *
 * @param css The CSS color variable.
 * @return The converted Color value or null if the provided value is not a color or compatible representation.
 */
fun convertCssColorToColor(css: Any): Color? {
    // Numbers are never treated as colors, which lets convertCssToAndroid test for numbers first
    // without ambiguity.
    if (css !is String) return null

    // Branch order matters. Both relative-color prefixes also start with "rgb", so they must be
    // checked before the plain rgb branch or they would reach the wrong extractor.
    return when {
        css.startsWith("rgb(from rgb") -> {
            val rgbaValues = extractRGBValuesFromRGBRelativeRGB(css)
            rgbaValues?.let {
                Color(
                    red = it[0].toInt(),
                    green = it[1].toInt(),
                    blue = it[2].toInt(),
                    alpha = (it[3] * 255).toInt(),
                )
            }
        }
        css.startsWith("rgb(from #") -> {
            extractColorFromRGBRelativeHex(css)
        }
        css.startsWith("color-mix") -> {
            getColorFromColorMix(css)
        }
        css.startsWith("rgb") -> {
            val rgbaValues = extractRGBandRGBAValues(css)
            rgbaValues?.let {
                Color(
                    red = it[0].toInt(),
                    green = it[1].toInt(),
                    blue = it[2].toInt(),
                    alpha = (it[3] * 255).toInt(),
                )
            }
        }
        css.startsWith("#") -> {
            // CSS writes eight-digit hex as RRGGBBAA, while parseColor expects AARRGGBB. So
            // "#11223380" is rewritten to "#80112233" before parsing.
            val hex = css.substring(1)
            if (hex.length == 8) {
                val alpha = hex.substring(6, 8)
                val rgb = hex.substring(0, 6)
                val androidHex = "#$alpha$rgb"
                Color(android.graphics.Color.parseColor(androidHex))
            } else if (hex.length == 3) {
                // CSS shorthand: "#abc" is "#aabbcc".
                Color(android.graphics.Color.parseColor("#" + hex.map { "$it$it" }.joinToString("")))
            } else {
                // Any other length, typically six digits, goes to parseColor unchanged. parseColor
                // throws IllegalArgumentException on text it cannot parse, and nothing here
                // catches it.
                Color(android.graphics.Color.parseColor(css))
            }
        }
        else -> null
    }
}

/**
 * Converts a CSS property to an Android parseable value.
 *
 * @param value The CSS property value.
 * @return The converted property value or null if the provided value cannot be parsed.
 */
fun convertCssToAndroid(value: Any): Any? {
    // The first matching branch wins: native numbers, then colors, then px strings, then numeric
    // strings, then any other string kept as is. For example 12 gives 12f, "#fff" gives a Color,
    // "12px" gives 12f, "1.5" gives 1.5f and "bold" stays "bold". A color-like string that fails
    // to parse falls through and stays a String. Values that are neither numbers nor strings give
    // null. Each converter runs twice on a hit, once to test and once to return.
    return when {
        convertCssNumberToFloat(value) != null -> convertCssNumberToFloat(value)!!

        convertCssColorToColor(value) != null -> convertCssColorToColor(value)!!

        value is String && isNumberWithPxSuffix(value) -> value.dropLast(2).toFloat()

        value is String && value.toDoubleOrNull() != null -> value.toFloat()

        value is String -> value

        else -> null
    }
}

/**
 * Resolves CSS variables in a JSON object by replacing them with their values.
 *
 * @param variables The CSS variables.
 * @return The resolved CSS variables.
 */
fun resolveCSSVariables(variables: JSONObject): JSONObject {
    // Works on a copy made by a string round-trip, so the caller's object is never modified.
    // Lookups read from the copy, so a reference to a key processed earlier receives that key's
    // already-resolved value; the order of keys() therefore affects the outcome for chained
    // references.
    val resolvedVariables = JSONObject(variables.toString())

    variables.keys().forEach { key ->
        val valueString = variables.optString(key, null) ?: return@forEach
        var resolvedValue = valueString

        // Find all CSS variable references in the value string
        var matchResult = RegexCache.cssVarRegex.find(resolvedValue)
        // Group 1 holds the name without its leading dashes, and the dashes are added back for the
        // lookup. Only the first occurrence of the matched text is replaced each pass. The search
        // then restarts from the beginning, so references introduced by a substituted value are
        // resolved too. The first reference that cannot be resolved stops the loop, leaving it and
        // any later references in the string.
        while (matchResult != null) {
            val variableReferenceMatch = matchResult.groupValues[1]
            val variableReference = "--$variableReferenceMatch"

            // If we have a resolved value for this reference, replace it in the value string
            resolvedVariables.optString(variableReference, null)?.let { referenceValue ->
                resolvedValue = resolvedValue.replaceFirst(matchResult!!.value, referenceValue)
            } ?: break // If variable reference can't be resolved, break the loop

            // Look for the next CSS variable reference in the updated string
            matchResult = RegexCache.cssVarRegex.find(resolvedValue)
        }

        // Update the value for this key with the fully resolved string
        resolvedVariables.put(key, resolvedValue)
    }

    return resolvedVariables
}

/**
 * Processes component-specific theme overrides and applies CSS to Android value conversion.
 *
 * @param componentOverrides The component-specific theme overrides JSON object.
 * @return A processed JSON object with CSS values converted to Android format for each component.
 */
fun processComponentOverrides(componentOverrides: JSONObject): JSONObject {
    // Builds a fresh object rather than editing the input. A key whose value is not a JSON object
    // still appears, holding an empty object.
    val processedOverrides = JSONObject()

    componentOverrides.keys().forEach { key ->
        val componentTheme = componentOverrides.optJSONObject(key) ?: JSONObject()
        val processedComponentTheme = JSONObject()

        componentTheme.keys().forEach { themeKey ->
            val cssValue = componentTheme.opt(themeKey)
            // org.json removes a mapping when put receives null, so a value that
            // convertCssToAndroid cannot convert is simply absent from the result.
            processedComponentTheme.put(themeKey, convertCssToAndroid(cssValue))
        }

        processedOverrides.put(key, processedComponentTheme)
    }

    return processedOverrides
}

private fun applyFontWeightOverride(
    formControlTheme: FormControlTheme,
    convertedJSON: JSONObject,
    convertedComponentOverrides: JSONObject,
): FormControlTheme {
    // The component override is read from the semibold key, but the global fallback is the medium
    // key. If neither holds a number, the existing weight is kept.
    val fw =
        (convertedComponentOverrides.opt("--font-weight-semibold") as? Number)?.toInt()
            ?: (convertedJSON.opt("--font-weight-medium") as? Number)?.toInt()
            ?: return formControlTheme
    // The Number cast accepts both the Float that convertCssToAndroid produces and an Int, so 600f
    // becomes 600.
    return formControlTheme.copy(fontWeight = fw)
}

private fun applyCommonFormControlOverrides(
    formControlTheme: FormControlTheme,
    convertedJSON: JSONObject,
    convertedComponentOverrides: JSONObject,
): FormControlTheme {
    // Each property checks the component override first and the global object second, and only
    // converted Float values count. When neither holds one, the current value stays.
    var t = formControlTheme
    ((convertedComponentOverrides.opt("--form-control-height") as? Float)
        ?: (convertedJSON.opt("--form-control-height") as? Float))?.let { t = t.copy(height = it) }
    ((convertedComponentOverrides.opt("--form-control-width") as? Float)
        ?: (convertedJSON.opt("--form-control-width") as? Float))?.let { t = t.copy(width = it) }
    ((convertedComponentOverrides.opt("--form-control-padding-x") as? Float)
        ?: (convertedJSON.opt("--form-control-padding-x") as? Float))?.let { t = t.copy(padding = it) }
    ((convertedComponentOverrides.opt("--layout-radius-button") as? Float)
        ?: (convertedJSON.opt("--layout-radius-button") as? Float))?.let { t = t.copy(cornerRadius = it) }
    val shadowString =
        (convertedComponentOverrides.opt("--form-control-shadow") as? String)
            ?: (convertedJSON.opt("--form-control-shadow") as? String)
    // The fallback is the current shadow's color, so a shadow string given without a color keeps
    // the existing color instead of resetting it.
    val shadowColor =
        (convertedComponentOverrides.opt("--form-control-shadow-color") as? Color)
            ?: (convertedJSON.opt("--form-control-shadow-color") as? Color)
            ?: t.shadow.color
    // A shadow string rebuilds the whole shadow through CSSShadow.fromString. A color on its own
    // only recolors the existing shadow, and the copy is skipped when the color is unchanged.
    if (shadowString != null) {
        t = t.copy(shadow = CSSShadow.fromString(shadowString, shadowColor))
    } else if (shadowColor != t.shadow.color) {
        t = t.copy(shadow = t.shadow.copy(color = shadowColor))
    }
    ((convertedComponentOverrides.opt("--base-accent") as? Color)
        ?: convertedJSON.opt("--base-accent") as? Color)
        ?.let { t = t.copy(baseAccent = it) }
    ((convertedComponentOverrides.opt("--form-control-active-background") as? Color)
        ?: convertedJSON.opt("--form-control-active-background") as? Color)
        ?.let { t = t.copy(activeBackgroundColor = it) }
    return t
}

/**
 * Background and border fall back to the theme accent and content to white. Size, radius, shadow
 * and accent come from applyCommonFormControlOverrides, and weight from applyFontWeightOverride,
 * so the weight stays at FormControlTheme's default unless one of its keys holds a number.
 */
fun primaryButtonDefault(
    convertedJSON: JSONObject,
    convertedComponentOverrides: JSONObject,
    defaultTheme: Theme,
): FormControlTheme {
    var formControlTheme =
        FormControlTheme(
            backgroundColor =
                (convertedComponentOverrides.opt("--button-primary-background") as? Color)
                    ?: (convertedJSON.opt("--button-primary-background") as? Color)
                    ?: defaultTheme.accentColor,
            borderColor =
                (convertedComponentOverrides.opt("--button-primary-border-color") as? Color)
                    ?: (convertedJSON.opt("--button-primary-border-color") as? Color)
                    ?: defaultTheme.accentColor,
            contentColor =
                (convertedComponentOverrides.opt("--button-primary-content") as? Color)
                    ?: (convertedJSON.opt("--button-primary-content") as? Color)
                    ?: Color.White,
        )
    formControlTheme =
        applyCommonFormControlOverrides(formControlTheme, convertedJSON, convertedComponentOverrides)
    formControlTheme =
        applyFontWeightOverride(formControlTheme, convertedJSON, convertedComponentOverrides)
    return formControlTheme
}

/**
 * Same pipeline as the primary button, with secondary keys and fallbacks to the theme's primary
 * background, primary border and secondary content colors.
 */
fun secondaryButtonDefault(
    convertedJSON: JSONObject,
    convertedComponentOverrides: JSONObject,
    defaultTheme: Theme,
): FormControlTheme {
    var formControlTheme =
        FormControlTheme(
            backgroundColor =
                (convertedComponentOverrides.opt("--button-secondary-background") as? Color)
                    ?: (convertedJSON.opt("--button-secondary-background") as? Color)
                    ?: defaultTheme.backgroundPrimaryColor,
            borderColor =
                (convertedComponentOverrides.opt("--button-secondary-border-color") as? Color)
                    ?: (convertedJSON.opt("--button-secondary-border-color") as? Color)
                    ?: defaultTheme.borderPrimaryColor,
            contentColor =
                (convertedComponentOverrides.opt("--button-secondary-content") as? Color)
                    ?: (convertedJSON.opt("--button-secondary-content") as? Color)
                    ?: defaultTheme.contentSecondaryColor,
        )
    formControlTheme =
        applyCommonFormControlOverrides(formControlTheme, convertedJSON, convertedComponentOverrides)
    formControlTheme =
        applyFontWeightOverride(formControlTheme, convertedJSON, convertedComponentOverrides)
    return formControlTheme
}

/**
 * Background and border default to transparent, so without overrides only the content color is
 * visible. toggleButtonDefault reuses this result.
 */
fun tertiaryButtonDefault(
    convertedJSON: JSONObject,
    convertedComponentOverrides: JSONObject,
    defaultTheme: Theme,
): FormControlTheme {
    var formControlTheme =
        FormControlTheme(
            backgroundColor =
                (convertedComponentOverrides.opt("--button-tertiary-background") as? Color)
                    ?: (convertedJSON.opt("--button-tertiary-background") as? Color)
                    ?: Color.Transparent,
            borderColor =
                (convertedComponentOverrides.opt("--button-tertiary-border-color") as? Color)
                    ?: (convertedJSON.opt("--button-tertiary-border-color") as? Color)
                    ?: Color.Transparent,
            contentColor =
                (convertedComponentOverrides.opt("--button-tertiary-content") as? Color)
                    ?: (convertedJSON.opt("--button-tertiary-content") as? Color)
                    ?: defaultTheme.contentSecondaryColor,
        )
    formControlTheme =
        applyCommonFormControlOverrides(formControlTheme, convertedJSON, convertedComponentOverrides)
    formControlTheme =
        applyFontWeightOverride(formControlTheme, convertedJSON, convertedComponentOverrides)
    return formControlTheme
}

/**
 * Skips applyCommonFormControlOverrides entirely, so height, width, padding, radius and shadow
 * stay at FormControlTheme defaults. Background and border are always transparent, whatever the
 * JSON holds.
 */
fun inlineButtonDefault(
    convertedJSON: JSONObject,
    convertedComponentOverrides: JSONObject,
    defaultTheme: Theme,
): FormControlTheme {
    val formControlTheme =
        FormControlTheme(
            backgroundColor = Color.Transparent,
            borderColor = Color.Transparent,
            contentColor =
                (convertedComponentOverrides.opt("--content-primary") as? Color)
                    ?: (convertedJSON.opt("--content-primary") as? Color)
                    ?: defaultTheme.contentPrimaryColor,
        )
    // Unlike applyFontWeightOverride, the weight comes from the medium key in both objects and
    // falls back to the theme's medium weight rather than keeping the existing value.
    return formControlTheme.copy(
        fontWeight =
            ((convertedComponentOverrides.opt("--font-weight-medium") as? Number)?.toInt())
                ?: ((convertedJSON.opt("--font-weight-medium") as? Number)?.toInt())
                ?: defaultTheme.fontWeightMedium,
    )
}

fun toggleButtonDefault(
    convertedJSON: JSONObject,
    convertedComponentOverrides: JSONObject,
    defaultTheme: Theme,
): FormControlTheme {
    // Built on the tertiary result, so it has the same colors and common overrides.
    val base = tertiaryButtonDefault(convertedJSON, convertedComponentOverrides, defaultTheme)
    val fw =
        ((convertedComponentOverrides.opt("--font-weight-medium") as? Number)?.toInt())
            ?: ((convertedJSON.opt("--font-weight-medium") as? Number)?.toInt())
            ?: defaultTheme.fontWeightMedium
    // Replaces whatever weight the tertiary pipeline set. The semibold override it may have
    // applied is discarded in favor of the medium chain.
    return base.copy(fontWeight = fw)
}

/**
 * Colors come from the generic form-control and content keys rather than button-specific ones. The
 * common and font-weight overrides follow, as for the buttons.
 */
fun textButtonDefault(
    convertedJSON: JSONObject,
    convertedComponentOverrides: JSONObject,
    defaultTheme: Theme,
): FormControlTheme {
    var formControlTheme =
        FormControlTheme(
            backgroundColor =
                (convertedComponentOverrides.opt("--form-control-background") as? Color)
                    ?: (convertedJSON.opt("--form-control-background") as? Color)
                    ?: defaultTheme.backgroundPrimaryColor,
            borderColor =
                (convertedComponentOverrides.opt("--form-control-border-color") as? Color)
                    ?: (convertedJSON.opt("--form-control-border-color") as? Color)
                    ?: defaultTheme.borderPrimaryColor,
            contentColor =
                (convertedComponentOverrides.opt("--content-primary") as? Color)
                    ?: (convertedJSON.opt("--content-primary") as? Color)
                    ?: defaultTheme.contentPrimaryColor,
        )
    formControlTheme =
        applyCommonFormControlOverrides(formControlTheme, convertedJSON, convertedComponentOverrides)
    formControlTheme =
        applyFontWeightOverride(formControlTheme, convertedJSON, convertedComponentOverrides)
    return formControlTheme
}

fun starButtonDefault(
    convertedJSON: JSONObject,
    convertedComponentOverrides: JSONObject,
    defaultTheme: Theme,
): FormControlTheme {
    // Both star colors share surveyStarColor as the last fallback. The unselected color is also
    // used as the content color.
    val ratingStarColor =
        (convertedComponentOverrides.opt("--nudge-rating-star-color") as? Color)
            ?: (convertedJSON.opt("--nudge-rating-star-color") as? Color)
            ?: surveyStarColor
    val ratingStarColorSelected =
        (convertedComponentOverrides.opt("--nudge-rating-star-color-selected") as? Color)
            ?: (convertedJSON.opt("--nudge-rating-star-color-selected") as? Color)
            ?: surveyStarColor
    var formControlTheme =
        FormControlTheme(
            backgroundColor =
                (convertedComponentOverrides.opt("--form-control-background") as? Color)
                    ?: (convertedJSON.opt("--form-control-background") as? Color)
                    ?: defaultTheme.backgroundPrimaryColor,
            borderColor =
                (convertedComponentOverrides.opt("--form-control-border-color") as? Color)
                    ?: (convertedJSON.opt("--form-control-border-color") as? Color)
                    ?: defaultTheme.borderPrimaryColor,
            contentColor = ratingStarColor,
            nudgeRatingStarColor = ratingStarColor,
            nudgeRatingStarColorSelected = ratingStarColorSelected,
        )
    formControlTheme =
        applyCommonFormControlOverrides(formControlTheme, convertedJSON, convertedComponentOverrides)
    formControlTheme =
        applyFontWeightOverride(formControlTheme, convertedJSON, convertedComponentOverrides)
    return formControlTheme
}

fun inputDefault(
    convertedJSON: JSONObject,
    convertedComponentOverrides: JSONObject,
    defaultTheme: Theme,
): FormControlTheme {
    // Unlike the buttons, the weight and placeholder color are set here from the medium and
    // secondary-content keys, and applyFontWeightOverride is never called.
    val formControlTheme =
        FormControlTheme(
            cornerRadius =
                (convertedComponentOverrides.opt("--layout-radius-button") as? Float)
                    ?: (convertedJSON.opt("--layout-radius-button") as? Float)
                    ?: defaultTheme.formControlCornerRadius,
            backgroundColor =
                (convertedComponentOverrides.opt("--form-control-background") as? Color)
                    ?: (convertedJSON.opt("--form-control-background") as? Color)
                    ?: defaultTheme.backgroundPrimaryColor,
            borderColor =
                (convertedComponentOverrides.opt("--form-control-border-color") as? Color)
                    ?: (convertedJSON.opt("--form-control-border-color") as? Color)
                    ?: defaultTheme.borderPrimaryColor,
            contentColor =
                (convertedComponentOverrides.opt("--content-primary") as? Color)
                    ?: (convertedJSON.opt("--content-primary") as? Color)
                    ?: defaultTheme.contentPrimaryColor,
            fontWeight =
                ((convertedComponentOverrides.opt("--font-weight-medium") as? Number)?.toInt())
                    ?: ((convertedJSON.opt("--font-weight-medium") as? Number)?.toInt())
                    ?: defaultTheme.fontWeightMedium,
            placeholderColor =
                (convertedComponentOverrides.opt("--content-secondary") as? Color)
                    ?: (convertedJSON.opt("--content-secondary") as? Color)
                    ?: defaultTheme.contentSecondaryColor,
        )
    // The common overrides read --layout-radius-button again. This only changes the corner radius
    // already chosen when neither object held it, in which case the theme radius kept here
    // remains.
    return applyCommonFormControlOverrides(formControlTheme, convertedJSON, convertedComponentOverrides)
}

fun beaconDefault(
    convertedJSON: JSONObject,
    convertedComponentOverrides: JSONObject,
    defaultTheme: Theme,
): FormControlTheme {
    // Built directly without the common overrides: height from --height-small, radius from
    // --layout-radius-circle, and fill from the accent. Border and content are transparent, so
    // only the filled shape shows.
    return FormControlTheme(
        height =
            (convertedComponentOverrides.opt("--height-small") as? Float)
                ?: (convertedJSON.opt("--height-small") as? Float)
                ?: defaultTheme.heightSmall,
        cornerRadius =
            (convertedComponentOverrides.opt("--layout-radius-circle") as? Float)
                ?: (convertedJSON.opt("--layout-radius-circle") as? Float)
                ?: defaultTheme.layoutCornerRadius,
        backgroundColor =
            (convertedComponentOverrides.opt("--base-accent") as? Color)
                ?: (convertedJSON.opt("--base-accent") as? Color)
                ?: defaultTheme.accentColor,
        borderColor = Color.Transparent,
        contentColor = Color.Transparent,
    )
}

/**
 * Applies a CSS-compatible box shadow to a composable by drawing behind it,
 * with x, y, blurRadius, spreadRadius, and color parameters.
 */
fun Modifier.cssShadow(
    color: Color,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    blurRadius: Dp = 0.dp,
    spreadRadius: Dp = 0.dp,
    shape: RoundedCornerShape,
): Modifier =
    this.drawBehind {
        // A new Paint is created on every draw pass. Color and blur go on its framework paint
        // because BlurMaskFilter is an android.graphics type.
        val canvas = drawContext.canvas
        val paint = Paint()
        val frameworkPaint = paint.asFrameworkPaint()
        // A zero blur leaves the mask filter unset, which draws a hard-edged shadow.
        if (blurRadius != 0.dp) {
            // Scale the CSS blur radius to the Android blur mask radius
            val androidBlurRadius = blurRadius.toPx() * 0.8366f
            frameworkPaint.maskFilter = BlurMaskFilter(androidBlurRadius, BlurMaskFilter.Blur.NORMAL)
        }
        frameworkPaint.color = color.toArgb()
        // Spread grows the shape by the spread amount on every side. Both dimensions gain twice
        // the spread, and the origin moves back by one spread plus the offset. At density 1, a
        // 100x40 box with 4dp spread and a y offset of 2 gives a 108x48 shadow drawn at (-4, -2).
        val adjustedSpreadDiff = spreadRadius.toPx()
        val left = offsetX.toPx() - adjustedSpreadDiff
        val top = offsetY.toPx() - adjustedSpreadDiff
        val shadowSize =
            Size(
                width = size.width + adjustedSpreadDiff * 2,
                height = size.height + adjustedSpreadDiff * 2,
            )

        // A negative spread can shrink the shape to zero or below, and in that case nothing is
        // drawn.
        if (shadowSize.width > 0 && shadowSize.height > 0) {
            val path = Path()
            // The outline is created at the enlarged size, so the rounded corners are computed for
            // the shadow's own dimensions.
            path.addOutline(shape.createOutline(shadowSize, layoutDirection, this))
            // Translating in and then back by the same amount restores the canvas, so later
            // drawing in this scope is not shifted.
            canvas.translate(left, top)
            canvas.drawPath(path, paint)
            canvas.translate(-left, -top)
        }
    }

/**
 * Forwards the parsed CSSShadow fields to the detailed overload, so both paths render identically.
 */
fun Modifier.cssShadow(
    shadow: CSSShadow,
    shape: RoundedCornerShape,
): Modifier =
    this.cssShadow(
        color = shadow.color,
        offsetX = shadow.offsetX,
        offsetY = shadow.offsetY,
        blurRadius = shadow.blurRadius,
        spreadRadius = shadow.spreadRadius,
        shape = shape,
    )
