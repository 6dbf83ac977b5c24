package com.amplitude.android.engagement.util

import android.content.Context
import android.os.Build
import org.json.JSONObject
import java.util.Locale

/**
 * Builds device-sourced user properties as a JSON object string.
 *
 * The country is only added when it is not blank; the app version is only added
 * when it can be read from the package manager.
 */
internal object DeviceUserProperties {
    fun buildUserFieldsJSON(context: Context?): String {
        val locale = Locale.getDefault()
        // A null Build or locale value becomes an empty string, so these keys are always present.
        val fields = linkedMapOf<String, String>(
            "platform" to "Android",
            "os_name" to "android",
            "os_version" to (Build.VERSION.RELEASE ?: ""),
            "device_model" to (Build.MODEL ?: ""),
            "device_manufacturer" to (Build.MANUFACTURER ?: ""),
            "device_brand" to (Build.BRAND ?: ""),
            "language" to (locale.language ?: "")
        )
        // Uses the default locale at call time, not the context's configuration.
        locale.country?.takeIf { it.isNotBlank() }?.let { fields["country"] = it }
        if (context != null) {
            // getPackageInfo can throw; failure, a null context or a null versionName all omit
            // "version".
            runCatching {
                context.packageManager.getPackageInfo(context.packageName, 0)
            }.getOrNull()?.versionName?.let { fields["version"] = it }
        }
        return JSONObject(fields).toString()
    }
}
