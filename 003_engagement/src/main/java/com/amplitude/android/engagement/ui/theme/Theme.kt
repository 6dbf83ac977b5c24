/*
 * Defines the full visual theme for nudge UI: colors, type scale, spacing, size limits and one
 * FormControlTheme per kind of control. The companion's fromThemeObjectJsonObject builds a Theme
 * from a JSON theme object in a fixed order. It layers variable defaults and overrides, resolves
 * CSS variables and converts each value to an Android type. It then merges component overrides and
 * reads every field, falling back to the default theme for the parsed mode. The light and dark
 * presets are fixed instances, and the composable font helpers turn the stored sizes, weights and
 * line-height multipliers into Compose TextStyles.
 */
package com.amplitude.android.engagement.ui.theme

import android.graphics.Typeface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.amplitude.android.engagement.types.BannerFormFactor
import com.amplitude.android.engagement.types.CardFormFactor
import com.amplitude.android.engagement.types.ModalFormFactor
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.PinFormFactor
import com.amplitude.android.engagement.types.PopoverFormFactor
import com.amplitude.android.engagement.types.TooltipFormFactor
import org.json.JSONObject

/**
 * Immutable set of theme values. Colors and the sixteen component themes have no defaults and must
 * always be given, while sizes, weights and line-height multipliers fall back to the constructor
 * defaults shown. Line heights are multipliers of a font size, not absolute heights, and the font
 * helpers below multiply the two. Nullable limits such as modalMaxHeight and paddingV2 stay null
 * when no value is supplied.
 */
data class Theme(
    val accentColor: Color,
    val fontFamily: String? = null,
    val fontSizeSmall: Float = 12f,
    val fontSizeBase: Float = 14f,
    val fontSizeLarge: Float = 16f,
    val fontSizeXL: Float = 22f,
    val fontWeightRegular: Int = 400,
    val fontWeightMedium: Int = 500,
    val fontWeightSemiBold: Int = 600,
    val fontWeightBold: Int = 700,
    val lineHeightNone: Float = 1f,
    val lineHeightTight: Float = 1.2f,
    val lineHeightSnug: Float = 1.375f,
    val lineHeightNormal: Float = 1.5f,
    val contentPrimaryColor: Color,
    val contentSecondaryColor: Color,
    val contentDisabledColor: Color,
    val linkColor: Color,
    val linkVisited: Color,
    val highlightColor: Color,
    val contentErrorColor: Color,
    val borderPrimaryColor: Color,
    val borderDisabledColor: Color,
    val backgroundPrimaryColor: Color,
    val backgroundSecondaryColor: Color,
    val backgroundDisabledColor: Color,
    val heightSmall: Float = 16f,
    val layoutCornerRadius: Float = 100f,
    val formControlHeight: Float = 32f,
    val formControlCornerRadius: Float = 6f,
    val formControlPadding: Float = 8f,
    val formControlGaps: Float = 8f,
    val formControlShadow: CSSShadow = CSSShadow.none,
    val formControlBackgroundColor: Color,
    val formControlActiveBackgroundColor: Color,
    val formControlFocusRingColor: Color,
    val formControlFocusRingWidth: Float = 3f,
    val cornerRadius: Float = 8f,
    val padding: Float = 12f,
    val paddingV2: Float? = null,
    val gaps: Float = 8f,
    val shadow: CSSShadow = CSSShadow.defaultLight,
    val modalMaxContentWidth: Float = 360f,
    val modalMaxHeight: Float? = null,
    val popoverMaxContentWidth: Float = 300f,
    val popoverMaxHeight: Float? = null,
    val tooltipMaxWidth: Float = 300f,
    val tooltipMaxHeight: Float? = null,
    val checklistWidth: Float = 360f,
    val checklistMaxHeight: Float = 500f,
    val buttonPrimary: FormControlTheme,
    val buttonSecondary: FormControlTheme,
    val buttonTertiary: FormControlTheme,
    val iconButtonSecondary: FormControlTheme,
    val iconButtonTertiary: FormControlTheme,
    val inlineButton: FormControlTheme,
    val toggleButton: FormControlTheme,
    val emojiButton: FormControlTheme,
    val numberButton: FormControlTheme,
    val starButton: FormControlTheme,
    val input: FormControlTheme,
    val textarea: FormControlTheme,
    val select: FormControlTheme,
    val radioOption: FormControlTheme,
    val checkbox: FormControlTheme,
    val beacon: FormControlTheme,
) {
    // Uses the newer padding value when one was parsed and otherwise the older one. For example,
    // paddingV2 = null and padding = 12 gives 12, while paddingV2 = 16 gives 16 whatever padding
    // holds. fromThemeObjectJsonObject gives paddingV2 no default-theme fallback, so it is null
    // unless --layout-padding-v2 is present.
    val cardPadding: Float get() = paddingV2 ?: padding

    // Builds the Compose FontFamily for fontFamily. It must run inside composition because it
    // reads the current Android context. Each of the four text-style helpers calls it, so the font
    // lookup runs again on every style they build.
    @Composable
    fun getFontFamily(): FontFamily {
        val context = LocalContext.current
        // When fontFamily is null or no font resource is found, the lookup yields null and the
        // else branch below applies.
        val fontResId = FontLoader.getFirstValidFontResId(fontFamily, context)
        return if (fontResId != null) {
            // Wraps the single resolved resource in a one-font family, so every weight requested
            // through FontWeight draws on that one font file.
            FontFamily(Font(fontResId))
        } else {
            // Without a resource the platform default family is used, so text still renders with
            // the theme's sizes and weights.
            FontFamily.Default
        }
    }

    // Gives an android.graphics.Typeface for the same fontFamily, for code that needs a platform
    // typeface rather than a Compose FontFamily. A null result from the loader is passed through
    // to the caller unchanged.
    @Composable
    fun getTypeface(): Typeface? {
        val context = LocalContext.current
        // Uses the same fontFamily value and the same context source as getFontFamily, so both
        // helpers resolve from the same input.
        return FontLoader.getFirstValidTypeface(fontFamily, context)
    }

    // Title text style: the large size with a snug line height, by default semibold. With the
    // defaults the size is 16sp, the weight is 600 and the line height is 16 × 1.375 = 22sp. A
    // weight passed in replaces the default weight, and FontWeight rejects values outside 1..1000.
    @Composable
    fun titleFont(weight: Int? = null) = TextStyle(
        fontSize = fontSizeLarge.sp,
        fontWeight = FontWeight(weight ?: fontWeightSemiBold),
        fontFamily = getFontFamily(),
        lineHeight = (fontSizeLarge * lineHeightSnug).sp,
    )

    // Body text style: the base size with a normal line height, by default medium weight. With the
    // defaults the size is 14sp, the weight is 500 and the line height is 14 × 1.5 = 21sp.
    @Composable
    fun contentFont(weight: Int? = null) = TextStyle(
        fontSize = fontSizeBase.sp,
        fontWeight = FontWeight(weight ?: fontWeightMedium),
        fontFamily = getFontFamily(),
        lineHeight = (fontSizeBase * lineHeightNormal).sp,
    )

    // Small text style: the small size with a snug line height, by default semibold. With the
    // defaults the size is 12sp, the weight is 600 and the line height is 12 × 1.375 = 16.5sp.
    @Composable
    fun contentSmallFont(weight: Int? = null) = TextStyle(
        fontSize = fontSizeSmall.sp,
        fontWeight = FontWeight(weight ?: fontWeightSemiBold),
        fontFamily = getFontFamily(),
        lineHeight = (fontSizeSmall * lineHeightSnug).sp,
    )

    // Button label style. It matches contentFont in size and line height (14sp over 21sp by
    // default) and differs only in its default weight, semibold (600) instead of medium (500).
    @Composable
    fun buttonFont(weight: Int? = null) = TextStyle(
        fontSize = fontSizeBase.sp,
        fontWeight = FontWeight(weight ?: fontWeightSemiBold),
        fontFamily = getFontFamily(),
        lineHeight = (fontSizeBase * lineHeightNormal).sp,
    )

    // Gives the width cap for the step's form factor. A pin shares the popover width. A banner
    // and a card get positive infinity, so their width is never capped. This when has no else, so every new
    // form factor needs its own branch here.
    fun maxContentWidth(step: NudgeStep): Float =
        when (step.formFactor) {
            is ModalFormFactor -> modalMaxContentWidth
            is PopoverFormFactor -> popoverMaxContentWidth
            is PinFormFactor -> popoverMaxContentWidth
            is TooltipFormFactor -> tooltipMaxWidth
            is BannerFormFactor -> Float.POSITIVE_INFINITY
            is CardFormFactor -> Float.POSITIVE_INFINITY
        }

    // Holds the JSON parser and the two fixed presets. The presets take their colors from values
    // declared outside this class and leave every size, weight and line-height field at the
    // constructor defaults.
    companion object {
        /**
         * Parses a theme object into a Theme in eight steps. It reads the mode, merges variable
         * defaults with the light overrides and then the mode's own overrides, and resolves CSS
         * variables. It then converts each value to an Android type, merges component overrides
         * the same way, and reads each field with a fallback. Each step feeds the next, so the
         * order matters: overrides must be merged before variables are resolved, and conversion
         * must come before the typed reads.
         */
        fun fromThemeObjectJsonObject(themeObject: JSONObject): Theme {
            // The "mode" key is required. JSONObject.get throws a JSONException when it is
            // missing, and that exception leaves this method. Any value is passed on as its string
            // form.
            val mode = ThemeMode.fromString(themeObject.get("mode").toString())
            // A missing or non-object "theme" becomes an empty object. Every lookup below then
            // finds nothing, and the result is built entirely from the mode's default theme.
            val themesJSON = themeObject.optJSONObject("theme") ?: JSONObject()

            // Get the default theme that we can use as fallback values
            val defaultTheme = mode.toDefaultTheme()

            // Prepare base varOverrides and target varDefaults and varOverrides
            val baseThemeModeV = themesJSON.optJSONObject(ThemeMode.LIGHT.mode) ?: JSONObject()
            // The light entry's overrides act as the base layer for every mode, so a dark theme
            // inherits any light override that the dark entry does not replace.
            val baseVarOverrides = baseThemeModeV.optJSONObject("varOverrides") ?: JSONObject()
            // Looks up the entry named by the parsed mode. When the mode is light, this is the
            // same object as the base entry above, so the light overrides are applied twice with
            // the same result.
            val targetThemeModeV = themesJSON.optJSONObject(mode.mode) ?: JSONObject()
            // The target varDefaults object receives both sets of overrides below and becomes the
            // single merged variable map. When it is missing, the merge starts from an empty
            // object.
            val target_combinedVarDefaults = targetThemeModeV.optJSONObject("varDefaults") ?: JSONObject()
            // The mode's own overrides are applied last and therefore take precedence over
            // everything else.
            val target_combinedVarOverrides = targetThemeModeV.optJSONObject("varOverrides") ?: JSONObject()

            // First apply the base override (always use "light" overrides, also when the target mode is "dark")
            for (key in baseVarOverrides.keys()) {
                // Later puts replace earlier values for the same key, giving the precedence
                // defaults < light overrides < mode overrides. For example, if dark varDefaults
                // sets --base-accent to red, light varOverrides sets it to blue and dark
                // varOverrides leaves it out, the merged value is blue.
                target_combinedVarDefaults.put(key, baseVarOverrides.opt(key))
            }
            // Then apply the target overrides
            for (key in target_combinedVarOverrides.keys()) {
                // Applied after the base loop, so a key present in both override sets ends with
                // the mode's value.
                target_combinedVarDefaults.put(key, target_combinedVarOverrides.opt(key))
            }

            // Resolve all CSS Variables
            val resolvedTarget_combinedVarDefaults = resolveCSSVariables(target_combinedVarDefaults)

            // Unit conversions
            val calculatedTarget_combinedVarDefaults = JSONObject()
            // Converts each resolved value on its own into calculatedTarget_combinedVarDefaults.
            // The typed reads further down only accept values that come out of this step as Float,
            // Color, String or Number.
            resolvedTarget_combinedVarDefaults.keys().forEach { key ->
                val value = resolvedTarget_combinedVarDefaults.opt(key)
                // A failure on one key is contained here, so a single bad value does not stop the
                // whole theme from being built.
                try {
                    // The converted value is stored under the same variable name, so the field
                    // reads below use the same keys as the JSON.
                    calculatedTarget_combinedVarDefaults.put(key, convertCssToAndroid(value))
                } catch (e: Exception) {
                    // A key whose conversion throws is left out of the converted map. Its field
                    // then falls back to the default theme, or to null for fontFamily and
                    // paddingV2.
                    e.printStackTrace()
                }
            }

            // Prepare base and target componentOverrides
            val base_combinedComponentOverrides = baseThemeModeV.optJSONObject("componentOverrides") ?: JSONObject()
            // Both sides default to empty objects, so with no component overrides at all every
            // component builder below receives an empty override.
            val target_combinedComponentOverrides = targetThemeModeV.optJSONObject("componentOverrides") ?: JSONObject()

            // Merge the target component overrides into the base component overrides
            for (key in target_combinedComponentOverrides.keys()) {
                // Component overrides are merged one level deep. A component named in both layers
                // keeps its base fields and takes the target's fields on top. For example, base
                // primaryButton {a: 1, b: 2} merged with target {b: 3} gives {a: 1, b: 3}.
                if (base_combinedComponentOverrides.has(key)) {
                    // optJSONObject returns null when the value under the key is not an object,
                    // which sends the merge to the replace branch below.
                    val baseComponentOverrides = base_combinedComponentOverrides.optJSONObject(key)
                    val targetComponentOverrides = target_combinedComponentOverrides.optJSONObject(key)
                    // A field-by-field merge happens only when both sides are objects. Otherwise
                    // the target value replaces the base value as a whole.
                    if (baseComponentOverrides != null && targetComponentOverrides != null) {
                        // Apply the overrides from target_componentOverrides into base_componentOverrides
                        for (componentKey in targetComponentOverrides.keys()) {
                            // For the same component field, the target's value replaces the base
                            // value.
                            baseComponentOverrides.put(componentKey, targetComponentOverrides.opt(componentKey))
                        }
                        // Stores the merged component object back under its component name.
                        base_combinedComponentOverrides.put(key, baseComponentOverrides)
                    } else {
                        // At least one side is not an object, so the target's value is taken as it
                        // stands.
                        base_combinedComponentOverrides.put(key, target_combinedComponentOverrides.opt(key))
                    }
                } else {
                    // If the component override isn't in the base theme, add it
                    base_combinedComponentOverrides.put(key, target_combinedComponentOverrides.opt(key))
                }
            }

            // Apply component overrides and process them
            val calculated_combinedComponentOverrides = processComponentOverrides(base_combinedComponentOverrides)

            // Each component reads its own key from the processed overrides. A missing key or a
            // non-object value becomes an empty object, so that component's builder works from the
            // merged variables and the default theme alone.
            val primaryButtonOverride = calculated_combinedComponentOverrides.optJSONObject("primaryButton") ?: JSONObject()
            val secondaryButtonOverride = calculated_combinedComponentOverrides.optJSONObject("secondaryButton") ?: JSONObject()
            val tertiaryButtonOverride = calculated_combinedComponentOverrides.optJSONObject("tertiaryButton") ?: JSONObject()
            // The icon-button overrides have their own keys but are passed to the same builders as
            // the secondary and tertiary buttons further down.
            val secondaryIconButtonOverride = calculated_combinedComponentOverrides.optJSONObject("secondaryIconButton") ?: JSONObject()
            val tertiaryIconButtonOverride = calculated_combinedComponentOverrides.optJSONObject("tertiaryIconButton") ?: JSONObject()
            val inlineButtonOverride = calculated_combinedComponentOverrides.optJSONObject("inlineButton") ?: JSONObject()
            val toggleButtonOverride = calculated_combinedComponentOverrides.optJSONObject("toggleButton") ?: JSONObject()
            // The three rating controls use keys that differ from their field names: emojiButton
            // reads nudgeRatingEmojis, numberButton reads nudgeRatingNumbers and starButton reads
            // nudgeRatingStars.
            val emojiButtonOverride = calculated_combinedComponentOverrides.optJSONObject("nudgeRatingEmojis") ?: JSONObject()
            val numberButtonOverride = calculated_combinedComponentOverrides.optJSONObject("nudgeRatingNumbers") ?: JSONObject()
            val starButtonOverride = calculated_combinedComponentOverrides.optJSONObject("nudgeRatingStars") ?: JSONObject()
            // input, textarea, select, radioOption and checkbox each have their own override key
            // but are all built by inputDefault.
            val inputOverride = calculated_combinedComponentOverrides.optJSONObject("input") ?: JSONObject()
            val textareaOverride = calculated_combinedComponentOverrides.optJSONObject("textarea") ?: JSONObject()
            val selectOverride = calculated_combinedComponentOverrides.optJSONObject("select") ?: JSONObject()
            val radioOptionOverride = calculated_combinedComponentOverrides.optJSONObject("radioOption") ?: JSONObject()
            // The checkbox field reads the checkboxOption key.
            val checkboxOverride = calculated_combinedComponentOverrides.optJSONObject("checkboxOption") ?: JSONObject()
            val beaconOverride = calculated_combinedComponentOverrides.optJSONObject("beacon") ?: JSONObject()

            // Construct the theme using resolved values
            val layoutShadow = calculatedTarget_combinedVarDefaults.opt("--layout-shadow") as? String
            // A shadow color is used only if conversion produced a Color. Otherwise the default
            // theme's shadow color is used.
            val layoutShadowColor = calculatedTarget_combinedVarDefaults.opt("--layout-shadow-color") as? Color ?: defaultTheme.shadow.color
            // When --layout-shadow is absent or not a string, the default shadow is kept with only
            // its color replaced. A theme that sets only --layout-shadow-color therefore recolors
            // the default shadow without changing its offsets.
            val shadow = layoutShadow?.let { shadowString ->
                CSSShadow.fromString(shadowString, layoutShadowColor)
            } ?: defaultTheme.shadow.copy(color = layoutShadowColor)

            // Form-control shadows follow the same rules as the layout shadow, using their own
            // pair of variables and the default theme's form-control shadow.
            val formControlShadow = calculatedTarget_combinedVarDefaults.opt("--form-control-shadow") as? String
            // Falls back to the default theme's form-control shadow color when no Color was
            // converted for this key.
            val formControlShadowColor = calculatedTarget_combinedVarDefaults.opt("--form-control-shadow-color") as? Color ?: defaultTheme.formControlShadow.color
            // Without a --form-control-shadow string, the default form-control shadow is copied
            // with the color from the previous step.
            val formControlCssShadow = formControlShadow?.let { shadowString ->
                CSSShadow.fromString(shadowString, formControlShadowColor)
            } ?: defaultTheme.formControlShadow.copy(color = formControlShadowColor)

            // Each field reads one converted variable and checks its type. Sizes accept only a
            // Float, colors only a Color, and font weights any Number truncated by toInt. A value
            // of any other type falls back to defaultTheme. Some names differ between key and
            // field: formControlCornerRadius reads --layout-radius-button, cornerRadius reads
            // --layout-radius-card, layoutCornerRadius reads --layout-radius-beacon and
            // borderDisabledColor reads --border-primary-disabled. fontFamily and paddingV2 have
            // no fallback and stay null when absent. padding and paddingV2 are read through
            // optFloat instead of a cast.
            return Theme(
                accentColor = calculatedTarget_combinedVarDefaults.opt("--base-accent") as? Color ?: defaultTheme.accentColor,
                fontFamily = calculatedTarget_combinedVarDefaults.opt("--font-font-family") as? String,
                fontSizeSmall = calculatedTarget_combinedVarDefaults.opt("--font-size-small") as? Float ?: defaultTheme.fontSizeSmall,
                fontSizeBase = calculatedTarget_combinedVarDefaults.opt("--font-size-base") as? Float ?: defaultTheme.fontSizeBase,
                fontSizeLarge = calculatedTarget_combinedVarDefaults.opt("--font-size-large") as? Float ?: defaultTheme.fontSizeLarge,
                fontSizeXL = calculatedTarget_combinedVarDefaults.opt("--font-size-extra-large") as? Float ?: defaultTheme.fontSizeXL,
                fontWeightRegular = (calculatedTarget_combinedVarDefaults.opt("--font-weight-regular") as? Number)?.toInt() ?: defaultTheme.fontWeightRegular,
                fontWeightMedium = (calculatedTarget_combinedVarDefaults.opt("--font-weight-medium") as? Number)?.toInt() ?: defaultTheme.fontWeightMedium,
                fontWeightSemiBold = (calculatedTarget_combinedVarDefaults.opt("--font-weight-semibold") as? Number)?.toInt() ?: defaultTheme.fontWeightSemiBold,
                fontWeightBold = (calculatedTarget_combinedVarDefaults.opt("--font-weight-bold") as? Number)?.toInt() ?: defaultTheme.fontWeightBold,
                lineHeightNone = calculatedTarget_combinedVarDefaults.opt("--font-line-height-none") as? Float ?: defaultTheme.lineHeightNone,
                lineHeightTight = calculatedTarget_combinedVarDefaults.opt("--font-line-height-tight") as? Float ?: defaultTheme.lineHeightTight,
                lineHeightSnug = calculatedTarget_combinedVarDefaults.opt("--font-line-height-snug") as? Float ?: defaultTheme.lineHeightSnug,
                lineHeightNormal = calculatedTarget_combinedVarDefaults.opt("--font-line-height-normal") as? Float ?: defaultTheme.lineHeightNormal,
                contentPrimaryColor = calculatedTarget_combinedVarDefaults.opt("--content-primary") as? Color ?: defaultTheme.contentPrimaryColor,
                contentSecondaryColor = calculatedTarget_combinedVarDefaults.opt("--content-secondary") as? Color ?: defaultTheme.contentSecondaryColor,
                contentDisabledColor = calculatedTarget_combinedVarDefaults.opt("--content-disabled") as? Color ?: defaultTheme.contentDisabledColor,
                linkColor = calculatedTarget_combinedVarDefaults.opt("--content-link") as? Color ?: defaultTheme.linkColor,
                linkVisited = calculatedTarget_combinedVarDefaults.opt("--content-link-visited") as? Color ?: defaultTheme.linkVisited,
                highlightColor = calculatedTarget_combinedVarDefaults.opt("--highlight-color") as? Color ?: defaultTheme.highlightColor,
                contentErrorColor = calculatedTarget_combinedVarDefaults.opt("--content-error") as? Color ?: defaultTheme.contentErrorColor,
                borderPrimaryColor = calculatedTarget_combinedVarDefaults.opt("--border-primary") as? Color ?: defaultTheme.borderPrimaryColor,
                borderDisabledColor = calculatedTarget_combinedVarDefaults.opt("--border-primary-disabled") as? Color ?: defaultTheme.borderDisabledColor,
                backgroundPrimaryColor = calculatedTarget_combinedVarDefaults.opt("--background-primary") as? Color ?: defaultTheme.backgroundPrimaryColor,
                backgroundSecondaryColor = calculatedTarget_combinedVarDefaults.opt("--background-secondary") as? Color ?: defaultTheme.backgroundSecondaryColor,
                backgroundDisabledColor = calculatedTarget_combinedVarDefaults.opt("--background-disabled") as? Color ?: defaultTheme.backgroundDisabledColor,
                heightSmall = calculatedTarget_combinedVarDefaults.opt("--height-small") as? Float ?: defaultTheme.heightSmall,
                layoutCornerRadius = calculatedTarget_combinedVarDefaults.opt("--layout-radius-beacon") as? Float ?: defaultTheme.layoutCornerRadius,
                formControlHeight = calculatedTarget_combinedVarDefaults.opt("--form-control-height") as? Float ?: defaultTheme.formControlHeight,
                formControlCornerRadius = calculatedTarget_combinedVarDefaults.opt("--layout-radius-button") as? Float ?: defaultTheme.formControlCornerRadius,
                formControlPadding = calculatedTarget_combinedVarDefaults.opt("--form-control-padding-x") as? Float ?: defaultTheme.formControlPadding,
                formControlGaps = calculatedTarget_combinedVarDefaults.opt("--form-control-gap") as? Float ?: defaultTheme.formControlGaps,
                formControlShadow = formControlCssShadow,
                formControlBackgroundColor = calculatedTarget_combinedVarDefaults.opt("--form-control-background") as? Color ?: defaultTheme.formControlBackgroundColor,
                formControlActiveBackgroundColor = calculatedTarget_combinedVarDefaults.opt("--form-control-active-background") as? Color ?: defaultTheme.formControlActiveBackgroundColor,
                formControlFocusRingColor = calculatedTarget_combinedVarDefaults.opt("--form-control-focus-ring-color") as? Color ?: defaultTheme.formControlFocusRingColor,
                formControlFocusRingWidth = calculatedTarget_combinedVarDefaults.opt("--form-control-focus-ring-width") as? Float ?: defaultTheme.formControlFocusRingWidth,
                cornerRadius = calculatedTarget_combinedVarDefaults.opt("--layout-radius-card") as? Float ?: defaultTheme.cornerRadius,
                padding = calculatedTarget_combinedVarDefaults.optFloat("--layout-padding") ?: defaultTheme.padding,
                paddingV2 = calculatedTarget_combinedVarDefaults.optFloat("--layout-padding-v2"),
                gaps = calculatedTarget_combinedVarDefaults.opt("--layout-gap") as? Float ?: defaultTheme.gaps,
                shadow = shadow,
                modalMaxContentWidth = calculatedTarget_combinedVarDefaults.opt("--modal-width") as? Float ?: defaultTheme.modalMaxContentWidth,
                modalMaxHeight = calculatedTarget_combinedVarDefaults.opt("--modal-max-height") as? Float ?: defaultTheme.modalMaxHeight,
                popoverMaxContentWidth = calculatedTarget_combinedVarDefaults.opt("--popover-width") as? Float ?: defaultTheme.popoverMaxContentWidth,
                popoverMaxHeight = calculatedTarget_combinedVarDefaults.opt("--popover-max-height") as? Float ?: defaultTheme.popoverMaxHeight,
                tooltipMaxWidth = calculatedTarget_combinedVarDefaults.opt("--tooltip-max-width") as? Float ?: defaultTheme.tooltipMaxWidth,
                tooltipMaxHeight = calculatedTarget_combinedVarDefaults.opt("--tooltip-max-height") as? Float ?: defaultTheme.tooltipMaxHeight,
                checklistWidth = calculatedTarget_combinedVarDefaults.opt("--checklist-width") as? Float ?: defaultTheme.checklistWidth,
                checklistMaxHeight = calculatedTarget_combinedVarDefaults.opt("--checklist-max-height") as? Float ?: defaultTheme.checklistMaxHeight,
                buttonPrimary = primaryButtonDefault(calculatedTarget_combinedVarDefaults, primaryButtonOverride, defaultTheme),
                buttonSecondary = secondaryButtonDefault(calculatedTarget_combinedVarDefaults, secondaryButtonOverride, defaultTheme),
                buttonTertiary = tertiaryButtonDefault(calculatedTarget_combinedVarDefaults, tertiaryButtonOverride, defaultTheme),
                iconButtonSecondary = secondaryButtonDefault(calculatedTarget_combinedVarDefaults, secondaryIconButtonOverride, defaultTheme),
                iconButtonTertiary = tertiaryButtonDefault(calculatedTarget_combinedVarDefaults, tertiaryIconButtonOverride, defaultTheme),
                inlineButton = inlineButtonDefault(calculatedTarget_combinedVarDefaults, inlineButtonOverride, defaultTheme),
                toggleButton = toggleButtonDefault(calculatedTarget_combinedVarDefaults, toggleButtonOverride, defaultTheme),
                emojiButton = textButtonDefault(calculatedTarget_combinedVarDefaults, emojiButtonOverride, defaultTheme),
                numberButton = textButtonDefault(calculatedTarget_combinedVarDefaults, numberButtonOverride, defaultTheme),
                starButton = starButtonDefault(calculatedTarget_combinedVarDefaults, starButtonOverride, defaultTheme),
                input = inputDefault(calculatedTarget_combinedVarDefaults, inputOverride, defaultTheme),
                textarea = inputDefault(calculatedTarget_combinedVarDefaults, textareaOverride, defaultTheme),
                select = inputDefault(calculatedTarget_combinedVarDefaults, selectOverride, defaultTheme),
                radioOption = inputDefault(calculatedTarget_combinedVarDefaults, radioOptionOverride, defaultTheme),
                checkbox = inputDefault(calculatedTarget_combinedVarDefaults, checkboxOverride, defaultTheme),
                beacon = beaconDefault(calculatedTarget_combinedVarDefaults, beaconOverride, defaultTheme),
            )
        }

        /**
         * Light preset. Surfaces and form controls are white with the light border, most labels
         * use the secondary color, and every control with a shadow uses the light default shadow.
         * Tertiary, inline and toggle buttons have transparent borders and backgrounds and set no
         * shadow. The beacon is a filled primary-colored shape with transparent border and
         * content, a 16 inset and a corner radius of 100.
         */
        val light: Theme = Theme(
            accentColor = primary,
            contentPrimaryColor = contentPrimary,
            contentSecondaryColor = contentSecondary,
            contentDisabledColor = contentDisabled,
            linkColor = contentLink,
            linkVisited = contentLinkVisited,
            highlightColor = contentHighlight,
            contentErrorColor = contentError,
            borderPrimaryColor = border,
            borderDisabledColor = borderDisabled,
            backgroundPrimaryColor = backgroundPrimary,
            backgroundSecondaryColor = backgroundSecondary,
            backgroundDisabledColor = backgroundDisabled,
            formControlBackgroundColor = white,
            formControlActiveBackgroundColor = activeBackground,
            formControlFocusRingColor = primary,
            shadow = CSSShadow.defaultLight,
            buttonPrimary = FormControlTheme(
                backgroundColor = primary,
                borderColor = primary,
                contentColor = white,
                shadow = CSSShadow.defaultLight,
            ),
            buttonSecondary = FormControlTheme(
                backgroundColor = white,
                borderColor = border,
                contentColor = secondary,
                shadow = CSSShadow.defaultLight,
            ),
            buttonTertiary = FormControlTheme(
                borderColor = transparent,
                backgroundColor = transparent,
                contentColor = secondary,
            ),
            iconButtonSecondary = FormControlTheme(
                backgroundColor = white,
                borderColor = border,
                contentColor = secondary,
                shadow = CSSShadow.defaultLight,
            ),
            iconButtonTertiary = FormControlTheme(
                borderColor = transparent,
                backgroundColor = transparent,
                contentColor = secondary,
            ),
            inlineButton = FormControlTheme(
                borderColor = transparent,
                backgroundColor = transparent,
                contentColor = secondary,
                fontWeight = 500,
            ),
            toggleButton = FormControlTheme(
                borderColor = transparent,
                backgroundColor = transparent,
                contentColor = secondary,
                fontWeight = 500,
            ),
            emojiButton = FormControlTheme(
                backgroundColor = white,
                borderColor = border,
                contentColor = secondary,
                shadow = CSSShadow.defaultLight,
            ),
            numberButton = FormControlTheme(
                backgroundColor = white,
                borderColor = border,
                contentColor = contentPrimary,
                shadow = CSSShadow.defaultLight,
            ),
            starButton = FormControlTheme(
                backgroundColor = white,
                borderColor = border,
                contentColor = surveyStarColor,
                shadow = CSSShadow.defaultLight,
            ),
            input = FormControlTheme(
                backgroundColor = white,
                borderColor = border,
                contentColor = contentPrimary,
                shadow = CSSShadow.defaultLight,
                fontWeight = 500,
                placeholderColor = secondary,
            ),
            textarea = FormControlTheme(
                backgroundColor = white,
                borderColor = border,
                contentColor = contentPrimary,
                shadow = CSSShadow.defaultLight,
                fontWeight = 500,
                placeholderColor = secondary,
            ),
            select = FormControlTheme(
                backgroundColor = white,
                borderColor = border,
                contentColor = contentPrimary,
                shadow = CSSShadow.defaultLight,
                fontWeight = 500,
                placeholderColor = secondary,
            ),
            radioOption = FormControlTheme(
                backgroundColor = white,
                borderColor = border,
                contentColor = contentPrimary,
                shadow = CSSShadow.defaultLight,
                fontWeight = 500,
                placeholderColor = secondary,
            ),
            checkbox = FormControlTheme(
                backgroundColor = white,
                borderColor = border,
                contentColor = contentPrimary,
                shadow = CSSShadow.defaultLight,
                fontWeight = 500,
                placeholderColor = secondary,
            ),
            beacon = FormControlTheme(
                backgroundColor = primary,
                contentInset = 16f,
                borderColor = Color.Transparent,
                contentColor = Color.Transparent,
                layoutCornerRadius = 100f,
            ),
        )

        /**
         * Dark preset, with the same structure as light. It uses the dark color set, dark default
         * shadows and backgroundPrimaryDark for form-control surfaces. The focus ring is the
         * primary color at 24% alpha. Tertiary icon buttons, inline buttons and emoji, number and
         * input text use white content instead of the secondary or primary content colors. The
         * beacon and the primary button are the same as in light.
         */
        val dark: Theme = Theme(
            accentColor = primary,
            contentPrimaryColor = contentPrimaryDark,
            contentSecondaryColor = contentSecondaryDark,
            contentDisabledColor = contentDisabledDark,
            linkColor = contentLink,
            linkVisited = contentLinkVisited,
            highlightColor = contentHighlight,
            contentErrorColor = contentError,
            borderPrimaryColor = borderDark,
            borderDisabledColor = borderDisabledDark,
            backgroundPrimaryColor = backgroundPrimaryDark,
            backgroundSecondaryColor = backgroundSecondaryDark,
            backgroundDisabledColor = backgroundDisabledDark,
            formControlBackgroundColor = backgroundPrimaryDark,
            formControlActiveBackgroundColor = activeBackground,
            formControlFocusRingColor = primary.copy(alpha = 0.24f),
            shadow = CSSShadow.defaultDark,
            buttonPrimary = FormControlTheme(
                backgroundColor = primary,
                borderColor = primary,
                contentColor = white,
                shadow = CSSShadow.defaultDark,
            ),
            buttonSecondary = FormControlTheme(
                backgroundColor = backgroundPrimaryDark,
                borderColor = borderDark,
                contentColor = secondaryDark,
                shadow = CSSShadow.defaultDark,
            ),
            buttonTertiary = FormControlTheme(
                borderColor = transparent,
                backgroundColor = transparent,
                contentColor = secondaryDark,
            ),
            iconButtonSecondary = FormControlTheme(
                backgroundColor = backgroundPrimaryDark,
                borderColor = borderDark,
                contentColor = secondaryDark,
                shadow = CSSShadow.defaultDark,
            ),
            iconButtonTertiary = FormControlTheme(
                borderColor = transparent,
                backgroundColor = transparent,
                contentColor = white,
            ),
            inlineButton = FormControlTheme(
                borderColor = transparent,
                backgroundColor = transparent,
                contentColor = white,
                fontWeight = 500,
            ),
            toggleButton = FormControlTheme(
                borderColor = transparent,
                backgroundColor = transparent,
                contentColor = secondaryDark,
                fontWeight = 500,
            ),
            emojiButton = FormControlTheme(
                backgroundColor = backgroundPrimaryDark,
                borderColor = borderDark,
                contentColor = white,
                shadow = CSSShadow.defaultDark,
            ),
            numberButton = FormControlTheme(
                backgroundColor = backgroundPrimaryDark,
                borderColor = borderDark,
                contentColor = white,
                shadow = CSSShadow.defaultDark,
            ),
            starButton = FormControlTheme(
                backgroundColor = backgroundPrimaryDark,
                borderColor = borderDark,
                contentColor = surveyStarColor,
                shadow = CSSShadow.defaultDark,
            ),
            input = FormControlTheme(
                backgroundColor = backgroundPrimaryDark,
                borderColor = borderDark,
                contentColor = white,
                shadow = CSSShadow.defaultDark,
                fontWeight = 500,
                placeholderColor = secondaryDark,
            ),
            textarea = FormControlTheme(
                backgroundColor = backgroundPrimaryDark,
                borderColor = borderDark,
                contentColor = white,
                shadow = CSSShadow.defaultDark,
                fontWeight = 500,
                placeholderColor = secondaryDark,
            ),
            select = FormControlTheme(
                backgroundColor = backgroundPrimaryDark,
                borderColor = borderDark,
                contentColor = white,
                shadow = CSSShadow.defaultDark,
                fontWeight = 500,
                placeholderColor = secondaryDark,
            ),
            radioOption = FormControlTheme(
                backgroundColor = backgroundPrimaryDark,
                borderColor = borderDark,
                contentColor = white,
                shadow = CSSShadow.defaultDark,
                fontWeight = 500,
                placeholderColor = secondaryDark,
            ),
            checkbox = FormControlTheme(
                backgroundColor = backgroundPrimaryDark,
                borderColor = borderDark,
                contentColor = white,
                shadow = CSSShadow.defaultDark,
                fontWeight = 500,
                placeholderColor = secondaryDark,
            ),
            beacon = FormControlTheme(
                backgroundColor = primary,
                contentInset = 16f,
                borderColor = Color.Transparent,
                contentColor = Color.Transparent,
                layoutCornerRadius = 100f,
            ),
        )
    }
}
