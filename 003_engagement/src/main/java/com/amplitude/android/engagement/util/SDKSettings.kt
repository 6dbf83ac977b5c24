/*
 * Decides at startup whether the SDK should be swapped for a no-op stub, by fetching a minimum SDK
 * version from a remote settings endpoint and comparing it with the running version.
 * shouldUseNoOpStub calls fetchMinimumSDKVersion, which builds the address with settingsUrl, runs
 * a GET request on a worker thread and waits on a latch for up to timeoutMs. Every fetch failure
 * returns null, which means the SDK starts normally. isVersion and parseVersion then compare
 * dotted integer versions. The result is true only when the fetched minimum parses and is strictly
 * greater than sdkVersion.
 */
package com.amplitude.android.engagement.util

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.AmplitudeInitOptions
import com.amplitude.android.engagement.AmplitudeServerZone
import com.amplitude.android.engagement.DevelopmentPlatform
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject

private const val MINIMUM_SDK_VERSION_KEY = "minimumSDKVersion"
private const val GET_INIT_PATH = "sdk/v1/init_config"
private const val SETTINGS_QUERY_PARAM = "platform"
private val defaultSingleStagedServerUrl = "https://gs.amplitude.com"
private val defaultEUServerUrl = "https://gs.eu.amplitude.com"

internal object SDKSettings {
    fun shouldUseNoOpStub(
        apiKey: String,
        options: AmplitudeInitOptions,
        sdkVersion: String,
        timeoutMs: Long,
        platform: DevelopmentPlatform,
    ): Boolean {
        val minimumVersion = fetchMinimumSDKVersion(apiKey, options, timeoutMs, platform)
        if (minimumVersion == null) {
            AmplitudeEngagementImpl.logger.debug {
                "No $MINIMUM_SDK_VERSION_KEY configured for Android Platform; will initialize SDK"
            }
            return false
        }
        // True means the running version is below the minimum. Null means either string is not
        // made only of dot-separated integers: "1.2.0-beta" fails, for example, because "0-beta"
        // is not an integer.
        val isLess = isVersion(sdkVersion, minimumVersion)
        if (isLess == null) {
            AmplitudeEngagementImpl.logger.warn("SDK settings returned invalid $MINIMUM_SDK_VERSION_KEY '$minimumVersion'. Ignoring.")
            return false
        }
        if (isLess) {
            AmplitudeEngagementImpl.logger.warn(
                "SDK settings $MINIMUM_SDK_VERSION_KEY '$minimumVersion' is greater than current SDK version '$sdkVersion'. Using no-op stub. platform=${platform.rawValue}",
            )
        }
        return isLess
    }

    private fun fetchMinimumSDKVersion(
        apiKey: String,
        options: AmplitudeInitOptions,
        timeoutMs: Long,
        platform: DevelopmentPlatform,
    ): String? {
        val settingsUrl = settingsUrl(options, platform)
        if (settingsUrl == null) {
            AmplitudeEngagementImpl.logger.warn("Failed to build SDK settings URL.")
            return null
        }
        // The worker counts this latch down in its finally block, so the waiting caller wakes on
        // success, on error status and on exceptions alike. The three vars below are written by
        // the worker and read only after await returns true; the latch orders those writes before
        // the reads.
        val latch = CountDownLatch(1)
        var responseVersion: String? = null
        var responseError: Throwable? = null
        var connection: HttpURLConnection? = null

        val worker =
            Thread {
                try {
                    val url = URL(settingsUrl)
                    val requestConnection = (url.openConnection() as HttpURLConnection)
                    requestConnection.requestMethod = "GET"
                    // Connect and read each get the full timeout, while the latch separately
                    // bounds the caller's total wait to timeoutMs.
                    requestConnection.connectTimeout = timeoutMs.toInt()
                    requestConnection.readTimeout = timeoutMs.toInt()
                    requestConnection.setRequestProperty("Authorization", "Api-Key $apiKey")
                    requestConnection.setRequestProperty("Accept", "application/json")
                    requestConnection.setRequestProperty("Content-Type", "application/json")
                    // Published so the caller can disconnect a request still in flight after its
                    // own wait times out.
                    connection = requestConnection

                    val statusCode = requestConnection.responseCode
                    // A non-2xx status is recorded as an error, so the caller logs it and returns
                    // null.
                    if (statusCode !in 200..299) {
                        responseError = IllegalStateException("Unexpected status code: $statusCode")
                        return@Thread
                    }

                    // Lines are joined without separators; a missing or empty stream becomes ""
                    // and takes the blank path below.
                    val responseText =
                        requestConnection.inputStream?.use { stream ->
                            BufferedReader(InputStreamReader(stream)).use { reader ->
                                buildString {
                                    while (true) {
                                        val line = reader.readLine() ?: break
                                        append(line)
                                    }
                                }
                            }
                        } ?: ""
                    // An empty body counts as no minimum configured rather than as an error.
                    if (responseText.isBlank()) {
                        responseVersion = null
                        return@Thread
                    }

                    val json = JSONObject(responseText)
                    // Only a JSON string counts as a minimum. A numeric value such as 2 becomes
                    // null, and so does a blank string below.
                    val minimumVersion = json.opt(MINIMUM_SDK_VERSION_KEY) as? String
                    responseVersion = minimumVersion?.takeIf { it.isNotBlank() }
                } catch (error: Throwable) {
                    responseError = error
                } finally {
                    connection?.disconnect()
                    latch.countDown()
                }
            }
        worker.start()

        // On timeout the worker is left running and any result it writes later is ignored.
        if (!latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
            connection?.disconnect()
            AmplitudeEngagementImpl.logger.warn(
                "SDK settings request timed out. Continuing with default behavior (SDK enabled); initConfigUrl=$settingsUrl",
            )
            return null
        }

        if (responseError != null) {
            AmplitudeEngagementImpl.logger.warn(
                "Failed to fetch SDK settings. Continuing with default behavior (SDK enabled); initConfigUrl=$settingsUrl, responseError=${responseError?.localizedMessage}",
            )
            return null
        }

        return responseVersion
    }

    private fun settingsUrl(
        options: AmplitudeInitOptions,
        platform: DevelopmentPlatform,
    ): String? {
        val baseUrl =
            when {
                // A non-blank explicit serverUrl takes priority over the server zone.
                !options.serverUrl.isNullOrBlank() -> options.serverUrl!!
                options.serverZone == AmplitudeServerZone.EU -> defaultEUServerUrl
                else -> defaultSingleStagedServerUrl
            }
        val normalizedBase = baseUrl.trimEnd('/')
        val encodedPlatform = URLEncoder.encode(platform.rawValue, StandardCharsets.UTF_8.toString())
        return "$normalizedBase/$GET_INIT_PATH?${SETTINGS_QUERY_PARAM}=$encodedPlatform"
    }

    // Semantic version compare:
    // true: lhs is less than rhs, false: lhs is same or greater than rhs, null: invalid version format
    fun isVersion(
        lhs: String,
        lessThan: String,
    ): Boolean? {
        val lhsParts = parseVersion(lhs) ?: return null
        val rhsParts = parseVersion(lessThan) ?: return null
        val maxParts = maxOf(lhsParts.size, rhsParts.size)
        // The shorter version is padded with zeros. "1.2" against "1.2.0" compares equal and
        // yields false. "1.9" against "1.10" compares 9 with 10 and yields true.
        for (i in 0 until maxParts) {
            val l = if (i < lhsParts.size) lhsParts[i] else 0
            val r = if (i < rhsParts.size) rhsParts[i] else 0
            if (l < r) return true
            if (l > r) return false
        }
        // Equal versions are not less than each other.
        return false
    }

    private fun parseVersion(version: String): List<Int>? {
        val components = version.split(".")
        if (components.isEmpty()) return null
        val parsed = mutableListOf<Int>()
        for (component in components) {
            // Any non-integer component rejects the whole version, including the empty components
            // in "" or "1..2".
            val value = component.toIntOrNull() ?: return null
            parsed.add(value)
        }
        return parsed
    }
}
