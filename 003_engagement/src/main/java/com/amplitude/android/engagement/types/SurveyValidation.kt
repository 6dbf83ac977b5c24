/*
 * Holds an optional ValidationConfig; a serialized form without that key decodes to null.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
data class SurveyValidation(
    val validation: ValidationConfig? = null,
)
