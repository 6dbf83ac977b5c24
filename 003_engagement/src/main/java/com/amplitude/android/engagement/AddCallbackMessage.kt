/*
 * Builds the log text for an addCallback request from the key and the callback's default string
 * form.
 */
package com.amplitude.android.engagement

internal class AddCallbackMessage(private val key: String, private val func: () -> Unit) : () -> String {
    override fun invoke(): String {
        return "AmplitudeEngagement.sdk#addCallback(key=$key, func=$func)"
    }
}
