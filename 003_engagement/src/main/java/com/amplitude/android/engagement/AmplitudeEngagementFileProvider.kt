package com.amplitude.android.engagement

import android.content.Context
import androidx.core.content.FileProvider

/**
 * A distinct subclass gives this library its own manifest entry, so it does not collide with a
 * FileProvider the app declares.
 */
internal class AmplitudeEngagementFileProvider : FileProvider() {
    companion object {
        /** Cache sub-folder shared through this provider (res/xml/engagement_file_paths.xml). */
        const val REPORTS_DIR = "debug_reports"

        /** Matches android:authorities in the library manifest. */
        fun authority(context: Context) = "${context.packageName}.engagement.fileprovider"
    }
}
