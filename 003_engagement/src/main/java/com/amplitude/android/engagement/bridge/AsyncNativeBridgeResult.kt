/*
 * Async bridge outcome: success carries a data string, failure an error string.
 */
package com.amplitude.android.engagement.bridge

internal sealed class AsyncNativeBridgeResult {
    data class Success(val data: String) : AsyncNativeBridgeResult()

    data class Error(val error: String) : AsyncNativeBridgeResult()
}
