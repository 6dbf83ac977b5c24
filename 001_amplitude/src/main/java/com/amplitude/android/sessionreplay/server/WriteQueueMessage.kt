package com.amplitude.android.sessionreplay.server

/**
 * A message of the upload pipeline's write queue: data to store, or a request to upload.
 */
internal class WriteQueueMessage(
    val type: WriteQueueMessageType,
    val data: Any?,
)

internal enum class WriteQueueMessageType { WRITE, FLUSH }
