/*
 * Formats the locale into the debug text only when invoke is called, deferring string building.
 */
package com.amplitude.android.engagement

/** Lazy debug message for `updateLanguage(locale)`. */
internal class UpdateLanguageMessage(
    private val locale: String,
) : () -> String {
    override fun invoke(): String = "AmplitudeEngagement.sdk[internal]#updateLanguage(locale=$locale)"
}
