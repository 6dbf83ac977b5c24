/*
 * Sends one HTTP request through HttpURLConnection and gathers the outcome into a
 * SimpleUrlResponse. execute builds the URL with encoded query values and configures the
 * connection through an overridable extension, so subclasses can change the method setup or
 * timeouts. It then writes the UTF-8 body if that body is not empty, and reads the status and
 * body. Any throwable is logged rather than thrown, and the connection is disconnected in the
 * finally block.
 */
package com.amplitude.android.sessionreplay.server

import com.amplitude.android.internal.SessionReplayLogger
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

internal open class SimpleUrlRequest(
    private val method: String = "POST",
    private val url: String,
    private val requestBody: String?,
    private val headers: Map<String, String> = emptyMap(),
    private val queryParams: List<QueryParam> = emptyList(),
    private val logger: SessionReplayLogger,
) {
    /*
    * Lightweight implementation of sending http(s) requests
    * */
    fun execute(): SimpleUrlResponse {
        val response = SimpleUrlResponse()
        var connection: HttpURLConnection? = null
        try {
            connection = getConnection(this.url, this.headers, this.queryParams)
            // A null body becomes an empty array, so nothing is written and bytesSent ends up 0.
            val requestBodyBytes = requestBody?.toByteArray(Charsets.UTF_8) ?: ByteArray(0)
            if (requestBodyBytes.isNotEmpty()) {
                connection.outputStream.use {
                    // send request
                    it.write(requestBodyBytes)
                    it.flush()
                }
            }
            // A failure while connecting or writing leaves the defaults: code -1, null body and 0
            // bytes sent. If reading the status fails, bytesSent has already been set.
            response.apply {
                bytesSent = requestBodyBytes.size
                code = connection.responseCode
                body = getResponseBody(connection)
            }
        } catch (t: Throwable) {
            logger.error(t) { "Connection Error: $t" }
        } finally {
            connection?.disconnect()
        }
        return response
    }

    private fun getConnection(
        url: String,
        headers: Map<String, String>,
        queryParams: List<QueryParam>,
    ): HttpURLConnection {
        val fullUrl =
            buildString {
                append(url)
                // For example, params a=1 and b="x y" give "url?a=1&b=x+y". Only values are
                // encoded; keys are appended as given.
                queryParams.forEachIndexed { index, param ->
                    if (index == 0) {
                        append("?")
                    } else {
                        append("&")
                    }
                    append("${param.key}=${URLEncoder.encode(param.value, "UTF-8")}")
                }
            }
        val conn = URL(fullUrl).openConnection() as HttpURLConnection
        conn.configureConnection(method, headers)
        return conn
    }

    protected open fun HttpURLConnection.configureConnection(
        method: String,
        headers: Map<String, String>,
    ) {
        requestMethod = method
        // Only GET skips enabling output; every other method can send a body.
        doOutput = method != "GET"
        doInput = true
        // Both timeouts are in milliseconds.
        connectTimeout = 15000
        this.readTimeout = 201000

        headers.forEach { (key, value) -> setRequestProperty(key, value) }
    }

    private fun getResponseBody(connection: HttpURLConnection): String =
        try {
            getInputStream(connection).bufferedReader().use { it.readText() }
        } catch (t: Throwable) {
            val errMsg = "Error: Unable to read response body"
            logger.error(t) { errMsg }
            errMsg
        }

    private fun getInputStream(connection: HttpURLConnection): InputStream {
        val code = connection.responseCode
        // A 2xx status reads the normal stream. Other statuses read errorStream, which can be
        // null, in which case a fixed message is returned instead.
        return if (code in HttpURLConnection.HTTP_OK..299) {
            connection.inputStream
        } else {
            connection.errorStream ?: ByteArrayInputStream("Error: No stream available".toByteArray())
        }
    }
}
