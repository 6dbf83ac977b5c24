/*
 * Serializable Action subtype with serial name "app_review" and an optional package name that
 * defaults to null.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app_review")
data class AppReviewAction(
    val playStorePackageName: String? = null,
) : Action()
