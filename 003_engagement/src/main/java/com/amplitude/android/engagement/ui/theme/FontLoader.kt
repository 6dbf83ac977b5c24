package com.amplitude.android.engagement.ui.theme

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.amplitude.android.engagement.AmplitudeEngagementImpl

/**
 * Custom font loader that supports both single font names and font stacks (comma-separated values).
 *
 * Resources are retrieved in priority order, and the first matching font resource should be
 * returned.
 */
internal object FontLoader {

    /**
     * Find the first font resource id in the app's resources that satisfies the font.
     *
     * @param fontFamily Either a single or a collection of font families (separated by a comma)
     * @param context The current Android context
     * @return The font's resource identifier, or null if no font is found.
     */
    fun getFirstValidFontResId(fontFamily: String?, context: Context): Int? {
        // Null or blank input returns null without logging the fallback warning.
        if (fontFamily.isNullOrBlank()) return null

        // Split the font stack into trimmed, lowercase font names (quoted or unquoted)
        val fontList =
            Regex("""\s*(?:"([^"]*)"|'([^']*)'|([^,'"]+))\s*(?:,|$)""")
                .findAll(fontFamily)
                .mapNotNull { it.groups[1]?.value ?: it.groups[2]?.value ?: it.groups[3]?.value }
                .map { it.trim().lowercase() }
                .filter { it.isNotEmpty() }
                .toList()
        // A stack like `"Open Sans", Roboto` becomes ["open sans", "roboto"]; names are tried in
        // that order and the first match wins.
        fontList.forEach { font ->
            FONT_SEPARATORS.forEach { separator ->
                val noWhitespaceFont = font.replace(" ", separator)
                // Resource names cannot hold spaces, so each space is swapped for a separator;
                // every FONT_SEPARATORS entry is tried for one name before the next name.
                val fontResId =
                    context.resources.getIdentifier(noWhitespaceFont, "font", context.packageName)
                // getIdentifier returns 0 when no font resource has that name.
                if (fontResId != 0) return fontResId
            }
        }

        // If no font resource found, fallback to default font
        AmplitudeEngagementImpl.logger.warn(
            "Attempted to find a font matching `$fontList`, but none found. Falling back to default font."
        )
        return null
    }

    fun getFirstValidTypeface(fontFamily: String?, context: Context): Typeface? =
        getFirstValidFontResId(fontFamily, context)?.let {
            // An existing resource id can still fail to load; the error is logged and null
            // returned so callers use the default font.
            try {
                ResourcesCompat.getFont(context, it)
            } catch (e: Exception) {
                AmplitudeEngagementImpl.logger.error("Failed to load custom font: ${e.message}")
                null
            }
        }
}
