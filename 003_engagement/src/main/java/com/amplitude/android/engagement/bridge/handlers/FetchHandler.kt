/*
 * Serves the script's fetch message by making an HTTP request with HttpURLConnection and passing
 * the outcome to the callback as a JSON string. perform reads the url and the options (method,
 * body, headers), sends the request on the calling thread, reads the response body, and packs
 * status, status text, body text, response headers and an ok flag into one object. Any exception
 * is logged and reported as an Error result instead. perform always returns null, so the result
 * reaches the caller only through the callback.
 */
package com.amplitude.android.engagement.bridge.handlers

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.bridge.AsyncNativeBridge
import com.amplitude.android.engagement.bridge.AsyncNativeBridgeResult
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class FetchHandler : AsyncNativeBridge.AsyncHandler {
    override val name = "fetch"

    override fun perform(
        msgId: String,
        args: JsonObject,
        callback: (AsyncNativeBridgeResult) -> Unit
    ): String? {
        try {
            val url = args["url"]?.jsonPrimitive?.contentOrNull ?: ""
            val options = args["options"]?.jsonObject ?: buildJsonObject {}
            val method = options["method"]?.jsonPrimitive?.contentOrNull ?: "GET"
            val body = options["body"]?.jsonPrimitive?.contentOrNull ?: ""
            val headers = options["headers"]?.jsonObject ?: buildJsonObject {}

            AmplitudeEngagementImpl.logger.debug("About to fetch; url=$url, method=$method")

            // An empty url from the default above makes URL throw, so the request ends in the
            // catch block as a fetch error.
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = method
                connectTimeout = 15000
                readTimeout = 15000
                // Header values that are JSON null are skipped rather than sent.
                headers.forEach { (key, value) ->
                    value.jsonPrimitive.contentOrNull?.let { setRequestProperty(key, it) }
                }
            }

            val headerMap = mutableMapOf<String, String>()
            headers.forEach { (key, value) ->
                value.jsonPrimitive.contentOrNull?.let {
                    headerMap[key] = it
                }
            }

            // A body is sent only for methods other than GET and HEAD and only when it is
            // non-empty, so a POST with no body opens no output stream.
            if (method != "GET" && method != "HEAD" && body.isNotEmpty()) {
                connection.apply {
                    doOutput = true
                    outputStream.use { it.write(body.toByteArray()); it.flush() }
                }
            }

            // Reading responseCode sends the request if it has not gone out yet. For codes of 400
            // and above the body comes from errorStream, and if that stream is null the text is
            // empty.
            val responseCode = connection.responseCode
            val response = (if (responseCode >= 400) connection.errorStream else connection.inputStream)?.let { stream ->
                BufferedReader(InputStreamReader(stream)).use { reader -> reader.readText() }
            } ?: ""

            // A blank or empty body becomes "{}", so data is never empty; it is passed as a plain
            // string, not parsed JSON.
            val safeResponse = if (response.isNullOrEmpty() || response.isBlank()) "{}" else response

            val responseJson = buildJsonObject {
                put("status", JsonPrimitive(responseCode))
                put("statusText", JsonPrimitive(connection.responseMessage ?: ""))
                put("data", JsonPrimitive(safeResponse))
                // The null key, which holds the status line, is dropped, and a header with several
                // values becomes one string joined by ", ".
                put("headers", JsonObject(connection.headerFields.filterKeys { it != null }.mapValues { JsonPrimitive(it.value.joinToString(", ")) }))
                // ok is true for 200 through 299, so 204 gives true and 304 gives false.
                put("ok", JsonPrimitive(responseCode in 200..299))
            }

            callback(AsyncNativeBridgeResult.Success(responseJson.toString()))
        } catch (e: Exception) {
            AmplitudeEngagementImpl.logger.error("Error during network request", e)
            callback(AsyncNativeBridgeResult.Error("Fetch error: ${e.message}"))
        }
        return null
    }
}
