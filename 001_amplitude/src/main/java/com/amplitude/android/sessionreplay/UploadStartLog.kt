/*
 * Builds the pre-upload log line, counting each data item as one rrweb event.
 */
package com.amplitude.android.sessionreplay

internal class UploadStartLog(private val dataItems: List<String>) : Function0<String> {
    override fun invoke(): String {
        return "Uploading ${dataItems.size} rrweb events."
    }
}
