/*
 * Settings record in which every field has a default value; only the three URL fields can be
 * changed after construction.
 */
package com.amplitude.android.engagement

import java.util.Locale
import kotlinx.serialization.Serializable

/**
 * The locale default is read from Locale.getDefault() each time an instance is created without a
 * locale.
 */
@Serializable
public data class AmplitudeInitOptions(
    val serverZone: AmplitudeServerZone = AmplitudeServerZone.US,
    var serverUrl: String? = null,
    var cdnUrl: String? = null,
    var mediaUrl: String? = null,
    val locale: String = Locale.getDefault().language,
    val logLevel: AmplitudeLogLevel = AmplitudeLogLevel.WARN,
    val ignoreAnalyticsAutomaticScreenTracking: Boolean = true,
    val autoRefreshInterval: Int? = null,
)
