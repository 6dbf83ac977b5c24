/*
 * Builds the upload summary from the number of data items and the response's bytes sent; each data
 * item is counted as one rrweb event.
 */
package com.amplitude.android.sessionreplay

import com.amplitude.android.sessionreplay.server.SimpleUrlResponse

internal class UploadCompleteLog(
    private val dataItems: List<String>,
    private val response: SimpleUrlResponse,
) : Function0<String> {
    override fun invoke(): String {
        return "Uploaded ${dataItems.size} rrweb events, ${response.bytesSent} bytes uploaded."
    }
}
