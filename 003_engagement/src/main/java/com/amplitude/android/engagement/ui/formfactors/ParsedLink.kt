/*
 * Holds a link's label and url, together with an end index.
 */
package com.amplitude.android.engagement.ui.formfactors

internal data class ParsedLink(
    val label: String,
    val url: String,
    val endIndex: Int
)
