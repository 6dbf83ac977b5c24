package com.amplitude.android.engagement

import androidx.core.content.FileProvider

/**
 * A distinct subclass gives this library its own manifest entry, so it does not collide with a
 * FileProvider the app declares.
 */
internal class AmplitudeEngagementFileProvider : FileProvider()
