/*
 * Immutable value holding one survey choice: its label, an isOther flag, and an optional
 * otherPlaceholder.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

data class SurveyListOption(
    val label: String,
    val isOther: Boolean,
    val otherPlaceholder: String?,
)
